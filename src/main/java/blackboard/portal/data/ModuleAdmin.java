package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class ModuleAdmin extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleAdmin.class);
}
