package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * Simplified interface to observer functionality within the Bb5 persistence
 * manager framework.
 * <P>
 * Obtain an instance with:
 * 
 * <pre>
 * ObserverAssociationManager oam = ObserverAssociationManagerFactory
 *     .getInstance();
 * </pre>
 * 
 * @see blackboard.persist.user.observer.ObserverAssociationManagerFactory
 */

public abstract interface ObserverAssociationManager {

  /**
   * Gets the available users associated with a given observer or observee,
   * sorted by name.
   * 
   * @param aUser - observer or observee to load associated users for
   * @return - the associated available users, or null if the query failed
   */
  public abstract List<User> loadUsersByAvailableStatus(User aUser);

  /**
   * Gets all users associated with a given observer or observee, regardless of
   * their row status, sorted by name.
   * 
   * @param aUser - observer or observee to load associated users for
   * @return List<User> - the associated users, or null if the query failed
   */
  public abstract List<User> loadUsersByAllStatus(User aUser);

  /**
   * Loads the user the given observer is currently observing as a List.
   * 
   * @return the user the observer is currently observing
   */
  public abstract List<User> loadCurrentObserveeAsList(User observer);

  /**
   * Loads the user the observer with the given id is currently observing as a
   * List.
   * 
   * @return the user the observer is currently observing
   */
  public abstract List<User> loadCurrentObserveeAsList(Id observerId);


  /**
   * Loads the available users associated with the given user.
   * 
   * @return observees List<User> or null if the query failed
   */
  public abstract List<User> getAvailableObservees(User observer);

  /**
   * Loads the available users associated with the currently logged in user.
   * 
   * @return observees List<User> or null if the query failed
   */
  public abstract List<User> getAvailableObservees();

  /**
   * Gets the name of the user the currently logged in user is currently
   * observing.
   * 
   * @return null if there is no current observee
   */
  public abstract String getCurrentObserveeName();

  /**
   * Gets the name of the user the given observer is currently observing.
   * 
   * @return null if there is no current observee
   */
  public abstract String getCurrentObserveeName(User observer);

  /**
   * Gets the name of the observee formatted using the BbLocale Name.SHORT_SURNAME
   * setting
   */
  public abstract String getObserveeName(User observer);
  
  /**
   * Returns true if the observee is the current observee of the passed
   * in observer 
   */
  public abstract boolean getIsCurrentObservee(User observer, User observee);
  
  /**
   * Returns true if the observee is the current observee of 
   * the currently logged in user
   */
  public abstract boolean getIsCurrentObservee(User observee);

  /**
   * Returns the user the given observer is currently observing, or null
   */
  public abstract User getCurrentObservee(User observer);

  /**
   * Removes the association of the observer with the observed user
   */
  public abstract void dissociateObserver(User user, User observer) throws PersistenceException;
}
