package blackboard.platform.forms;

import blackboard.data.BbObjectDef;

public interface OrderableElementDef extends BbObjectDef
{
  //Relative position (used only for ordering purposes)
  public static final String ORDER = "Order";
}
