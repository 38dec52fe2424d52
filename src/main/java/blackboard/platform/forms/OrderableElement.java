/*
 * Gives a persistable object an integer position, stored in its attribute map under
 * OrderableElementDef.ORDER and starting at 0.
 */
package blackboard.platform.forms;

import blackboard.data.BbObject;

public abstract class OrderableElement extends BbObject
{

  public OrderableElement()
  {
    super();

    _bbAttributes.setInteger(OrderableElementDef.ORDER, 0);
  }

  public int getOrder()
  {
    return _bbAttributes.getSafeInteger(OrderableElementDef.ORDER);
  }

  public void setOrder(int order)
  {
    _bbAttributes.setInteger(OrderableElementDef.ORDER, order);
  }

}
