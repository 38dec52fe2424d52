package blackboard.data.announcement;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class Announcement extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( Announcement.class );

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
