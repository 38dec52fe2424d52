/*
 * Keeps sort orders in the order they are added and joins their SQL with commas. Each order
 * resolves its own columns through this object's query context.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.QueryContext;

import java.util.LinkedList;
import java.util.List;

public class SimpleOrderBy extends AbstractOrderBy
{
  private List<Order> _list = new LinkedList<Order>();

  public SimpleOrderBy(QueryContext context)
  {
    super(context);
  }

  public SimpleOrderBy(QueryContext context, String alias)
  {
    super(context, alias);
  }

  public OrderBuilder createBuilder(String ... alias)
  {
    // Only the first alias is used; a null or empty alias array gives a builder with a null alias.
    return new SimpleOrderBuilder(((alias != null) && (alias.length != 0)) ? alias[0] : null);
  }

  public OrderBy add(Order o)
  {
    _list.add(o);
    return this;
  }

  public String generateSql()
  {
    StringBuffer buf = new StringBuffer();
    boolean firstOrder = true;
    for (Order o : _list)
    {
      if (!firstOrder)
        buf.append(", ");
      // Passes this object so the order can reach the query context when it looks up its columns.
      buf.append(o.generateSql(this));
      firstOrder = false;
    }
    return buf.toString();
  }

  public boolean isEmpty()
  {
    return _list.isEmpty();
  }
}
