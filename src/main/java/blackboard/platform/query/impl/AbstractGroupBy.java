package blackboard.platform.query.impl;

import blackboard.platform.query.GroupBy;
import blackboard.platform.query.QueryContext;

/**
 * Base of the GROUP BY clauses: the query context that resolves the columns and the alias used
 * when none is given.
 */
public abstract class AbstractGroupBy implements GroupBy
{
  private QueryContext _context;
  private String _defaultAlias;

  public AbstractGroupBy(QueryContext context, String defaultAlias)
  {
    _context = context;
    _defaultAlias = defaultAlias;
  }

  public QueryContext getQueryContext()
  {
    return _context;
  }

  public String getDefaultAlias()
  {
    return _defaultAlias;
  }
}
