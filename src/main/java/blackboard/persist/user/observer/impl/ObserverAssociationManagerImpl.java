package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.user.impl.ObserverAssociationDbMap;
import blackboard.persist.user.impl.ObserverAssociationUIDDAO;
import blackboard.persist.user.observer.ObserverAssociationManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Default implementation of ObserverAssociationManager, loading observers and
 * observees through the observer user strategies.
 * 
 * @see blackboard.persist.user.observer.ObserverAssociationManager
 * @see blackboard.persist.user.observer.ObserverAssociationManagerFactory
 */
public class ObserverAssociationManagerImpl implements
    ObserverAssociationManager
{
  /**
   * Used for display names only; NAME_COMPARATOR hardcodes the same format separately.
   */
  public static final BbLocale.Name  NAME_FORMAT = BbLocale.Name.SHORT_SURNAME;

  /** The key of the registry property that stores the current observee. */
  public static final String CURRENT_OBSERVEE_KEY = "current_observee";
  
  /**
   * Gets the available users associated with a given observer or observee,
   * sorted by name.
   * 
   * @param aUser -
   *          observer or observee to load associated users for
   * @return - the associated available users, or null if the query failed
   */
  public List<User> loadUsersByAvailableStatus(User aUser)
  {
    List<User> observeeList = ObserverUserStrategyExecutor
        .newUserFindByAvailableStatusQuery().runQueryForUser(aUser);

    // A null list means the query failed and is returned as null rather than sorted.
    if (observeeList != null)
    {
      Collections.sort(observeeList, NAME_COMPARATOR);
    }

    return observeeList;
  }

  /**
   * Gets all users associated with a given observer or observee, regardless
   * of their row status, sorted by name.
   * 
   * @param aUser -
   *          observer or observee to load associated users for
   * @return List<User> - the associated users, or null if the query failed
   */
  public List<User> loadUsersByAllStatus(User aUser)
  {

    List<User> observeeList = ObserverUserStrategyExecutor
        .newUserFindByAllStatusQuery().runQueryForUser(aUser);

    if (observeeList != null)
    {
      Collections.sort(observeeList, NAME_COMPARATOR);
    }

    return observeeList;
  }

  /**
   * Loads the user the given observer is currently observing as a List.
   * 
   * @return the user the observer is currently observing
   */

  public List<User> loadCurrentObserveeAsList(User observer)
  {
    return ObserverUserStrategyExecutor.newLoadCurrentObserveeQuery()
        .runQueryForUser(observer);
  }

  /**
   * Loads the user the observer with the given id is currently observing as
   * a List.
   * 
   * @return the user the observer is currently observing
   */

  public List<User> loadCurrentObserveeAsList(Id observerId)
  {
    return ObserverUserStrategyExecutor.newLoadCurrentObserveeQuery()
        .runQueryForUser(observerId);
  }

  /**
   * Loads the available users associated with the given user.
   * 
   * @return observees List<User> or null if the query failed
   */
  public List<User> getAvailableObservees(User observer)
  {
    return loadUsersByAvailableStatus(observer);
  }

  /**
   * Loads the available users associated with the currently logged in user.
   * 
   * @return observees List<User> or null if the query failed
   */
  public List<User> getAvailableObservees()
  {
    return loadUsersByAvailableStatus(
        ContextManagerFactory.getInstance().getContext().getUser());
  }

  /**
   * Gets the name of the user the currently logged in user is currently
   * observing.
   * 
   * @return null if there is no current observee
   */
  @Override
  public String getCurrentObserveeName()
  {
    return getCurrentObserveeName(
        ContextManagerFactory.getInstance().getContext().getUser());
  }
 
  /**
   * Gets the name of the user the given observer is currently observing.
   * 
   * @return null if there is no current observee
   */

  public String getCurrentObserveeName(User observer)
  {
    List<User> current = loadCurrentObserveeAsList(observer);
    String name = null;
    // Throws NullPointerException if the query failed and returned null instead of a list.
    if (current.size() > 0)
    {
      name = getObserveeName(current.get(0));
    }
    return name;
  }
  
  /**
   * Gets the name of the observee formatted using the BbLocale Name.SHORT_SURNAME
   * setting
   */  
  public String getObserveeName(User observee)
  {
    String name = LocaleManagerFactory.getInstance().getLocale()
        .formatName(observee, NAME_FORMAT);
    return name;
  }

  /**
   * Returns true if the observee is the current observee of the passed
   * in observer 
   * 
   * @return false if the observer has no current observee
   */
  public boolean getIsCurrentObservee(User observer, User observee)
  {
    List<User> current = loadCurrentObserveeAsList(observer);

    // Users are matched by user name, not by id; a failed query returning null throws here.
    return (!current.isEmpty() && current.get(0).getUserName().equals(observee.getUserName()));
  }
  
  /**
   * Returns true if the observee is the current observee of 
   * the currently logged in user
   */
  public boolean getIsCurrentObservee(User observee)
  {
    return getIsCurrentObservee(
        ContextManagerFactory.getInstance().getContext().getUser(),
        observee);
  }

  /**
   * Returns the user the given observer is currently observing, or null if there is none.
   */
  public User getCurrentObservee(User observer)
  {
    List<User> observees = loadCurrentObserveeAsList(observer);
    return (observees == null || observees.isEmpty()) ? null : observees.get(0);
  }

  /**
   * Deletes the observer_user row linking the observer to the user, and its batch uid.
   */
  public void dissociateObserver(User user, User observer) throws PersistenceException
  {
    DeleteQuery query = new DeleteQuery(ObserverAssociationDbMap.MAP);
    query.getCriteria().add(query.getCriteria().equal("UsersId", user.getId()));
    query.getCriteria().add(query.getCriteria().equal("ObserverId", observer.getId()));
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    new ObserverAssociationUIDDAO().deleteByAssociationIds(user.getId(), observer.getId());
  }

  /** Local convenience comparator to sort by the short surname format of the name. */
  private static final Comparator<User> NAME_COMPARATOR = new Comparator<User>() {
    // A locale is fetched and both names formatted on every comparison, and the comparison ignores
    // case.
    public int compare(User o1, User o2) {

      // get a BbLocale first
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      return locale.formatName(o1, BbLocale.Name.SHORT_SURNAME).compareToIgnoreCase(locale.formatName(o2, BbLocale.Name.SHORT_SURNAME));
    }
  };

}
