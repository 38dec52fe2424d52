package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.user.observer.ObserverUserException;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Like the all-status strategy, but createQuery builds an available-status query, so results
 * depend on that query's status filter.
 */
public class ObserverUserStrategyFindByAvailableStatusQuery extends ObserverUserFindStrategy {
  
  /**
   * This operation is not supported and always throws an ObserverUserException.
   * 
   * @param anObserver Present to match the signature of super runQuery.
   * @param anObservee Present to match the signature of super runQuery.
   */
  @Override
  public void runQuery(User anObserver, User anObservee) {
    // Pair lookups are not supported here; only single-user lookups through the base class work.
    String aMsg = "Operation is not supported by "
        + ObserverUserStrategyFindByAvailableStatusQuery.class.getName();
    throw new ObserverUserException(aMsg);
  }
  
  /**
   * Defines the way to run a query with an ObserverFindByAvailableStatusQuery.
   * 
   * @param aQuery The query that needs to be run.
   * @throws PersistenceException If we are unable to run query.
   */
  @Override
  protected void executeQuery(Query aQuery) throws PersistenceException {
    // Guards against a query of another type reaching the database through this strategy.
    if (aQuery instanceof ObserverFindByAvailableStatusQuery) {
      BbPersistenceManager aPersistenceManager = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      aPersistenceManager.runDbQuery(aQuery);
    } else {
      String aMsg = "Query is not of type " + ObserverFindByAvailableStatusQuery.class.getName();
      throw new ObserverUserException(aMsg);
    }
  }
  
  /**
   * This defines the primary private query used by this strategy.
   * 
   * @param aPrimaryUser The User to search on.
   * @return The database specific query to be run.
   */
  @Override
  protected Query createQuery(User aPrimaryUser) {
    return new ObserverFindByAvailableStatusQuery(aPrimaryUser);
  }
}
