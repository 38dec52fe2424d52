package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.QueryContext;

/**
 * Base of the ORDER BY clauses: the query context that resolves the columns and the alias that
 * ascending and descending use.
 */
public abstract class AbstractOrderBy implements OrderBy
{
  private QueryContext _context;
  private String _alias;

  public AbstractOrderBy(QueryContext context)
  {
    this(context, null);
  }

  public AbstractOrderBy(QueryContext context, String alias)
  {
    _context = context;
    _alias = alias;
  }

  public QueryContext getQueryContext()
  {
    return _context;
  }

  public Order ascending(String name)
  {
    return createBuilder(_alias).ascending(name);
  }

  public Order descending(String name)
  {
    return createBuilder(_alias).descending(name);
  }
}
