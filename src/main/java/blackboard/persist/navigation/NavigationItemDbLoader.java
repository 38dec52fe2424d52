/*
 * Declares a Loader contract, extending CachingLoader, for NavigationItem records: found by id or
 * internal handle, gathered by application, family, subgroup, component type or combinations of
 * these, or loaded all at once. Most queries come as a pair, one without a Connection and one
 * taking a caller-held Connection. Queries that return a single NavigationItem use a key treated
 * as naming one item, while the rest return a List. The nested Default class gets the registered
 * implementation through the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItem.ComponentType;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads NavigationItem objects from the database.
 */
public abstract interface NavigationItemDbLoader extends CachingLoader
{
  /**
   * Compile-time constant key; its value is inlined into the classes that read it, so those must
   * be recompiled if it changes.
   */
  public static final String TYPE = "NavigationItemDbLoader";

  public abstract NavigationItem loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract NavigationItem loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * An internal handle, like an id, returns a single item, so a handle is treated as naming one
   * item.
   */
  public abstract NavigationItem loadByInternalHandle(String handle)
    throws KeyNotFoundException, PersistenceException;

  public abstract NavigationItem loadByInternalHandle(String handle, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByApplication(String application)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByApplication(String application, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Application plus component type yields one item, while application alone yields a List, so one
   * application can carry several items that differ in ComponentType.
   */
  public abstract NavigationItem loadByApplicationAndComponentType(String application, ComponentType ct)
    throws KeyNotFoundException, PersistenceException;

  public abstract NavigationItem loadByApplicationAndComponentType(String application, ComponentType ct, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByFamilyAndComponentType(String family, ComponentType ct)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByFamilyAndComponentType(String family, ComponentType ct, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByFamily(String family)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByFamily(String family, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadBySubgroup(String subgroup)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadBySubgroup(String subgroup, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByComponentType(ComponentType ct)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByComponentType(ComponentType ct, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * loadAll declares KeyNotFoundException like the keyed queries, so callers must handle it even
   * though no key is passed.
   */
  public abstract List<NavigationItem> loadAll()
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadAll(Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract NavigationItem loadByCourseApplication(String application, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract NavigationItem loadByCourseApplication(String application)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByFamilyAndSubGroup(String family, ComponentType ct)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationItem> loadByFamilyAndSubGroup(String family, String subgroup, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static NavigationItemDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup key is a literal equal to TYPE, and the result is cast to this interface, which
      // throws ClassCastException if another type is registered.
      return (NavigationItemDbLoader)pm.getLoader("NavigationItemDbLoader");
    }
  }
}

