package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.user.observer.ObserverUserException;
import blackboard.persist.user.observer.ObserverUserStrategy;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

/**
 * Loads the users an observer is currently observing, by User or by Id, through a
 * LoadCurrentObserveeAsUserQuery.
 */
public class ObserverUserStrategyLoadCurrentObserveeQuery extends ObserverUserStrategy {
  
  /**
   * Defines the way to run a List<User> request with an User type Statement.
   * 
   * @param aUser The User to search on.
   * @return List of User.
   */
  @Override
  public List<User> runQueryForUser(User aUser) {
    // The cast holds because createQuery(User) always returns a LoadCurrentObserveeAsUserQuery; a
    // subclass override returning another type would fail here with ClassCastException.
    LoadCurrentObserveeAsUserQuery aQuery = (LoadCurrentObserveeAsUserQuery) createQuery(aUser);
    return getQueryResults(aQuery);
  }
  
  /**
   * Defines the way to run a List<User> request with an Id type Statement.
   * 
   * @param aUserId The Id to search on.
   * @return List of User.
   */
  @Override
  public List<User> runQueryForUser(Id aUserId) {
    // Same cast reasoning for the Id overload of createQuery.
    LoadCurrentObserveeAsUserQuery aQuery = (LoadCurrentObserveeAsUserQuery) createQuery(aUserId);
    return getQueryResults(aQuery);
  }
  
  /*
   * Returns the List<User> from the query. Invokes runQuery for the LoadCurrentObserveeAsUserQuery. Defines
   * the object to use for QueryLoader. Returns QueryLoader.getResults for the LoadCurrentObserveeAsUserQuery
   * query.
   */
  private List<User> getQueryResults(LoadCurrentObserveeAsUserQuery aQuery) {
    // The query must run before its results are read; QueryLoader only reads what the run left on
    // the query.
    runQuery(aQuery);
    return new QueryLoader<User>().getResults(aQuery);
  }
  
  /**
   * Defines the primary private query used by this strategy.
   * 
   * @param aUser The User to search on.
   */
  protected Query createQuery(User aUser) {
    return new LoadCurrentObserveeAsUserQuery(aUser);
  }
  
  /**
   * Defines the primary private query used by this strategy.
   * 
   * @param aUserId The Id to search on.
   */
  protected Query createQuery(Id aUserId) {
    return new LoadCurrentObserveeAsUserQuery(aUserId);
  }
  
  /**
   * Defines the way to run a query with an LoadCurrentObserveeAsUserQuery strategy.
   * 
   * @param aQuery
   * @throws PersistenceException
   */
  @Override
  protected void executeQuery(Query aQuery) throws PersistenceException {
    // Only LoadCurrentObserveeAsUserQuery is accepted; any other Query type raises
    // ObserverUserException rather than running.
    if (aQuery instanceof LoadCurrentObserveeAsUserQuery) {
      BbPersistenceManager aPersistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      aPersistenceManager.runDbQuery(aQuery);
    } else {
      String aMsg = "Query is not of type " + LoadCurrentObserveeAsUserQuery.class.getName();
      throw new ObserverUserException(aMsg);
    }
  }
}
