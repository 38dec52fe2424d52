package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.user.observer.ObserverUserException;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Find users by search criteria using an ObserverFindByAllStatusQuery.
 */
public class ObserverUserStrategyFindByAllStatusQuery extends ObserverUserFindStrategy {
  
  /**
   * This operation is not supported and always throws an ObserverUserException.
   * 
   * @param anObserver Present to match the signature of super runQuery.
   * @param anObservee Present to match the signature of super runQuery.
   */
  @Override
  public void runQuery(User anObserver, User anObservee) {
    // This strategy only supports lookups for a single user; the observer and observee pairing is
    // rejected outright.
    String aMsg = "Operation is not supported by " + ObserverUserStrategyFindByAllStatusQuery.class.getName();
    throw new ObserverUserException(aMsg);
  }
  
  /**
   * Defines the way to run a query with an ObserverFindByAllStatusQuery.
   * 
   * @param aQuery
   * @throws PersistenceException
   */
  @Override
  protected void executeQuery(Query aQuery) throws PersistenceException {
    // createQuery always builds an ObserverFindByAllStatusQuery, so the else branch only fires if
    // a subclass or caller passes a different query type.
    if (aQuery instanceof ObserverFindByAllStatusQuery) {
      BbPersistenceManager aPersistenceManager = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      // Runs the query against the database; results stay on the query object for the base class
      // to read.
      aPersistenceManager.runDbQuery(aQuery);
    } else {
      String aMsg = "Query is not of type " + ObserverFindByAllStatusQuery.class.getName();
      throw new ObserverUserException(aMsg);
    }
  }
  
  /**
   * Defines the way to create a ObserverFindByAllStatusQuery query.
   * 
   * @param aPrimaryUser
   */
  @Override
  protected Query createQuery(User aPrimaryUser) {
    return new ObserverFindByAllStatusQuery(aPrimaryUser);
  }
}
