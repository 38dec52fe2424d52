/*
 * Declares read access to navigation tabs. A tab can be loaded by id or by the handle of a
 * navigation item, and lists can be loaded for all tabs or for one user. It extends CachingLoader,
 * and Default fetches the registered implementation from the database persistence manager by name.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.Tab;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Tab objects from the database.
 */
public abstract interface TabDbLoader extends CachingLoader
{
  /**
   * getInstance looks the loader up with a literal copy of this value, not the constant, so
   * renaming one means renaming both.
   */
  public static final String TYPE = "TabDbLoader";

  public abstract Tab loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract Tab loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract Tab loadByNavigationItem(String handle)
    throws KeyNotFoundException, PersistenceException;

  public abstract Tab loadByNavigationItem(String handle, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<Tab> loadAll()
    throws KeyNotFoundException, PersistenceException;

  public abstract List<Tab> loadAll(Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike every other lookup here, this one has no form that takes a Connection.
   */
  public abstract List<Tab> loadAllForUser(Id userId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static TabDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (TabDbLoader)pm.getLoader("TabDbLoader");
    }
  }
}

