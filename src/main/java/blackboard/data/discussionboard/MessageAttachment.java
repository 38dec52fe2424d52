package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class MessageAttachment extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( MessageAttachment.class );

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
