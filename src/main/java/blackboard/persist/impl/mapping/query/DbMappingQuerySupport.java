/*
 * Builds QuerySupport around a new DbMappingQueryContext made from the given query. The typed
 * getter casts the context back to DbMappingQueryContext.
 */
package blackboard.persist.impl.mapping.query;

import blackboard.persist.impl.Query;
import blackboard.platform.query.QuerySupport;

/**
 * Query support backed by a <code>DbMappingQueryContext</code>.
 */
public class DbMappingQuerySupport extends QuerySupport
{
  public DbMappingQuerySupport(Query query) {
    super(new DbMappingQueryContext(query));
  }

  public DbMappingQueryContext getDbMappingQueryContext() {
    return (DbMappingQueryContext)getQueryContext();
  }
}
