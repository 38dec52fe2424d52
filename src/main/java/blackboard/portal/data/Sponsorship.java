package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class Sponsorship extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Sponsorship.class);
  public enum Type { }
}
