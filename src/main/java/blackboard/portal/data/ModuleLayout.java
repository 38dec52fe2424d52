package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class ModuleLayout extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleLayout.class);
}
