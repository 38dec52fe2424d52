/*
 * Exposes a persistence Query as a mapping-based query context. The query supplies the database
 * and the container that the base class uses to bind and to build columns. getDatabaseType reads
 * the query's database each time it is called, so the query needs a database before it is used.
 */
package blackboard.persist.impl.mapping.query;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.impl.Query;
import blackboard.platform.query.QueryContext;

/**
 * A query context backed by a persistence <code>Query</code>.
 */
public class DbMappingQueryContext extends AbstractMappingQueryContext {
  public DbMappingQueryContext(Query query) {
    _query = query;
  }

  /**
   * @see blackboard.platform.query.QueryContext#getDatabaseType()
   */
  @Override
  public QueryContext.DatabaseType getDatabaseType() {
    // Checks are made in the order Oracle, SqlServer, MySql. A database that matches none of them
    // is reported as Generic.
    if (_query.getBbDatabase().isOracle()) {
      return QueryContext.DatabaseType.Oracle;
    } else if (_query.getBbDatabase().isSqlServer()) {
      return QueryContext.DatabaseType.SqlServer;
    } else if (_query.getBbDatabase().isMySql()) {
      return QueryContext.DatabaseType.MySql;
    }
    return QueryContext.DatabaseType.Generic;
  }

  public Query getQuery() {
    return _query;
  }
  
  @Override
  protected Container getContainer() {
    return _query.getContainer();
  }

  /**
   * @see blackboard.persist.impl.mapping.query.AbstractMappingQueryContext#getBbDatabase()
   */
  @Override
  protected BbDatabase getBbDatabase() {
    return _query.getBbDatabase();
  }
  
  // Instance Variables
  private final Query _query;
}
