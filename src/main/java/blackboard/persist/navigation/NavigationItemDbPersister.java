/*
 * Declares the database Persister contract for NavigationItem records: saving one or deleting one
 * by Id, each with and without a caller-supplied Connection. The nested Default class gets the
 * registered implementation from the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes NavigationItem objects in the database.
 */
public abstract interface NavigationItemDbPersister extends Persister
{
  public static final String TYPE = "NavigationItemDbPersister";

  public abstract void persist(NavigationItem target)
    throws ValidationException, PersistenceException;

  public abstract void persist(NavigationItem target, Connection con)
    throws ValidationException, PersistenceException;

  /**
   * deleteById declares KeyNotFoundException, so a caller must handle an id that matches no stored
   * item.
   */
  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static NavigationItemDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The key literal equals TYPE; the cast throws ClassCastException for an implementation of
      // another type.
      return (NavigationItemDbPersister)pm.getPersister("NavigationItemDbPersister");
    }
  }
}

