package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class ModuleGroup extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleGroup.class);
  public enum Type { }
}
