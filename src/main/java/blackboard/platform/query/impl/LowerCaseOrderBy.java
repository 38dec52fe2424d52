/*
 * Builds ORDER BY entries that wrap each column of a field in LOWER(...), so text sorts without
 * regard to case. createBuilder returns a builder bound to one alias. Its orders keep the alias,
 * field and direction until generateSql asks the order by's query context for the field's columns
 * and joins one LOWER entry per column.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.QueryContext;

/**
 * An order by whose entries sort on the lower-cased columns, so that text sorts without regard
 * to case.
 */
public class LowerCaseOrderBy extends SimpleOrderBy
{
  public LowerCaseOrderBy(QueryContext context)
  {
    super(context);
  }

  @Override
  public OrderBuilder createBuilder(String... alias)
  {
    // Only the first alias counts. A null or empty varargs array passes a null alias to the
    // context.
    final String a = ((alias != null) && (alias.length != 0)) ? alias[0] : null;
    return new OrderBuilder()
    {
      public Order ascending(String name)
      {
        return new LowerCaseOrder(a, name, "ASC");
      }

      public Order descending(String name)
      {
        return new LowerCaseOrder(a, name, "DESC");
      }
    };
  }

  private static class LowerCaseOrder implements Order
  {
    private String _alias;
    private String _name;
    private String _op;

    LowerCaseOrder(String alias, String name, String op)
    {
      _alias = alias;
      _name = name;
      _op = op;
    }

    public String generateSql(OrderBy orderBy)
    {
      StringBuilder buf = new StringBuilder();
      // For a field mapped to two columns c1 and c2, ascending yields "LOWER(c1) ASC, LOWER(c2)
      // ASC".
      for (String column : orderBy.getQueryContext().getColumns(_alias, _name))
      {
        if (buf.length() > 0)
          buf.append(", ");
        buf.append("LOWER(").append(column).append(") ").append(_op);
      }
      return buf.toString();
    }
  }
}
