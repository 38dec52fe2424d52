/*
 * Acts as a mapping query context with no Query behind it. The constructor looks up the default
 * database persistence manager once and keeps its container. That container supplies the database
 * and the container that the base class uses for binding and for column SQL.
 */
package blackboard.persist.impl.mapping.query;

import blackboard.db.BbDatabase;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.QueryContext;

/**
 * A query context backed by the default database persistence manager's container.
 */
public class SimpleDbMappingQueryContext extends AbstractMappingQueryContext
{
  public SimpleDbMappingQueryContext()
  {
    // The container is fetched at construction. A container that is not a DatabaseContainer fails
    // the cast here.
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    _container = (DatabaseContainer)pm.getContainer();
  }

  /**
   * @see blackboard.platform.query.QueryContext#getDatabaseType()
   */
  @Override
  public QueryContext.DatabaseType getDatabaseType()
  {
    // Has only two outcomes: Oracle when the database reports Oracle, and SqlServer in every other
    // case.
    return _container.getBbDatabase().isOracle() ? QueryContext.DatabaseType.Oracle : QueryContext.DatabaseType.SqlServer;
  }

  @Override
  protected Container getContainer() {
    return _container;
  }

  /**
   * @see blackboard.persist.impl.mapping.query.AbstractMappingQueryContext#getBbDatabase()
   */
  @Override
  protected BbDatabase getBbDatabase() {
   // Read through the stored container on every call rather than cached.
   return _container.getBbDatabase();
  }
  
  // Instance variables
  private final DatabaseContainer _container;
}
