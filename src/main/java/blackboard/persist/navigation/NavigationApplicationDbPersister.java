/*
 * Declares the database Persister contract for NavigationApplication records: saving one or
 * deleting one by Id, each with and without a caller-supplied Connection. The nested Default class
 * gets the registered implementation from the database persistence manager by key.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes NavigationApplication objects in the database.
 */
public abstract interface NavigationApplicationDbPersister extends Persister
{
  public static final String TYPE = "NavigationApplicationDbPersister";

  /**
   * persist declares ValidationException, so callers handle a rejected application apart from a
   * storage failure.
   */
  public abstract void persist(NavigationApplication target)
    throws ValidationException, PersistenceException;

  public abstract void persist(NavigationApplication target, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static NavigationApplicationDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The key literal equals TYPE; the cast throws ClassCastException if something else is
      // registered under it.
      return (NavigationApplicationDbPersister)pm.getPersister("NavigationApplicationDbPersister");
    }
  }
}

