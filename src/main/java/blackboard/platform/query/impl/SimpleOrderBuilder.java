/*
 * Creates ascending or descending sort orders that all use the alias fixed at construction, which
 * may be null.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBuilder;

public class SimpleOrderBuilder implements OrderBuilder
{
  private String _alias = null;

  public SimpleOrderBuilder(String alias)
  {
    _alias = alias;
  }

  public Order ascending(String name)
  {
    return new AscendingOrder(_alias, name);
  }

  public Order descending(String name)
  {
    return new DescendingOrder(_alias, name);
  }
}
