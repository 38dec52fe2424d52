package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.observer.ObserverUserStrategy;

import java.util.List;

/**
 * ObserverUserStrategyExecutor executes a requested user strategy.
 */
public class ObserverUserStrategyExecutor {
  
  /**
   * @member ObserverUserStrategy Perform some action for an observer or observee.
   */
  private ObserverUserStrategy _observUserStrategy = null;
  
  /*
   * Instances are created through the static factory methods.
   */
  private ObserverUserStrategyExecutor() {
  }
  
  /*
   * @param Takes a ObserverUserStrategy and sets unique strategy.
   */
  private ObserverUserStrategyExecutor(ObserverUserStrategy anObserverUserStrategy) {
    // Every public factory passes a new strategy here, so _observUserStrategy is never null once
    // an instance exists.
    this();
    _observUserStrategy = anObserverUserStrategy;
  }
  
  /**
   * Find users by available status.
   * 
   * @return A new instance of the ObserverUserStrategyExecutor set to execute the ObserverUserStrategyFindByAvailableStatusQuery
   */
  public static ObserverUserStrategyExecutor newUserFindByAvailableStatusQuery() {
    // Each call builds a fresh strategy, so executors never share strategy state.
    return new ObserverUserStrategyExecutor(new ObserverUserStrategyFindByAvailableStatusQuery());
  }
  
  /**
   * Find users regardless of status.
   * 
   * 
   * @return A new instance of the ObserverUserStrategyExecutor set to execute the ObserverUserStrategyFindByAllStatusQuery
   */
  public static ObserverUserStrategyExecutor newUserFindByAllStatusQuery() {
    return new ObserverUserStrategyExecutor(new ObserverUserStrategyFindByAllStatusQuery());
  }
  
  /**
   * Load the Users for whom an observer is currently observing.
   * 
   * 
   * @return A new instance of the ObserverUserStrategyExecutor set to execute the ObserverUserStrategyLoadCurrentObserveeQuery
   */
  public static ObserverUserStrategyExecutor newLoadCurrentObserveeQuery() {
    return new ObserverUserStrategyExecutor(new ObserverUserStrategyLoadCurrentObserveeQuery());
  }
  
  /**
   * This runs a request for a User.
   * 
   * @param aUser
   * @return List of Users returned by strategy.
   */
  public List<User> runQueryForUser(User aUser) {
    // Delegates unchanged; whatever the strategy throws or returns, including for a null user,
    // reaches the caller.
    return _observUserStrategy.runQueryForUser(aUser);
  }
  
  /**
   * This runs a request for a User.
   * 
   * @param aUserId
   * @return List of Users returned by strategy
   */
  public List<User> runQueryForUser(Id aUserId) {
    // Same delegation for an Id; the strategy decides how the Id is turned into a query.
    return _observUserStrategy.runQueryForUser(aUserId);
  }
}
