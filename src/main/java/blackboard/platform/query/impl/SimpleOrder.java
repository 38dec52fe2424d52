package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBy;

/**
 * One ORDER BY entry; op is the direction text appended after each column.
 */
public class SimpleOrder implements Order
{
  private String _alias;
  private String _name;
  private String _op;

  public SimpleOrder(String alias, String name, String op)
  {
    _alias = alias;
    _name = name;
    _op = op;
  }

  public String generateSql(OrderBy orderBy)
  {
    StringBuffer buf = new StringBuffer();
    //there may be more than one set of columns required to uniquely identify
    //a field or fields
    String[] columns = orderBy.getQueryContext().getColumns(_alias, _name);
    // When the field maps to several columns, each column repeats the direction, e.g. "a.x DESC,
    // a.y DESC".
    for (String column : columns)
    {
      if (buf.length() > 0)
        buf.append(", ");
      buf.append(column);
      buf.append(' ');
      buf.append(_op);
    }
    return buf.toString();
  }
}
