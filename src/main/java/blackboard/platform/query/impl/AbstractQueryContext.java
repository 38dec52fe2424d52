package blackboard.platform.query.impl;

import blackboard.platform.query.Criteria;
import blackboard.platform.query.QueryContext;

/**
 * Base of the query contexts: criteria created here resolve their fields through this context.
 */
public abstract class AbstractQueryContext implements QueryContext
{
  public Criteria createCriteria(String alias)
  {
    return new Criteria(this, alias);
  }
}
