package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class MessageLabel extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( MessageLabel.class );

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
