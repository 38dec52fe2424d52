/*
 * Declares a Loader contract, extending CachingLoader, for NavigationApplication records: found by
 * id or by application name, or gathered as all records, as those for a level's default course
 * menu, as those matching a source Filter (optionally within a level Type), or as those belonging
 * to a plug-in. Each query has a twin that takes a Connection. The nested Type enum ties each
 * level to a bit from Mask, and Filter says where an application comes from. The nested Default
 * class gets the registered implementation.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads NavigationApplication objects from the database.
 */
public abstract interface NavigationApplicationDbLoader extends CachingLoader
{
  public static final String TYPE = "NavigationApplicationDbLoader";

  public abstract NavigationApplication loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract NavigationApplication loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract NavigationApplication loadByApplication(String application)
    throws KeyNotFoundException, PersistenceException;

  public abstract NavigationApplication loadByApplication(String application, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationApplication> loadAll()
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationApplication> loadAll(Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationApplication> loadForDefaultCourseMenu(Type type)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationApplication> loadForDefaultCourseMenu(Type type, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationApplication> loadByFilter(Filter filter)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationApplication> loadByFilter(Filter filter, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationApplication> loadByTypeAndFilter(Type type, Filter filter)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<NavigationApplication> loadByTypeAndFilter(Type type, Filter filter, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The plug-in queries declare only PersistenceException, while the other queries here also
   * declare KeyNotFoundException.
   */
  public abstract List<NavigationApplication> loadByPluginId(Id pluginId)
    throws PersistenceException;

  public abstract List<NavigationApplication> loadByPluginId(Id pluginId, Connection con)
    throws PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static NavigationApplicationDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup key is a literal equal to TYPE, and the cast fails for a registration of
      // another type.
      return (NavigationApplicationDbLoader)pm.getLoader("NavigationApplicationDbLoader");
    }
  }

  /**
   * The level an application is used on; each level has its bit in the application masks.
   */
  public enum Type
  {
    /**
     * GROUP takes Mask.COURSE_GROUP rather than a constant named after it, so code that matches by
     * mask bit must compare against that constant.
     */
    COURSE(Mask.COURSE), ORG(Mask.ORG), SYSTEM(Mask.SYSTEM), GROUP(Mask.COURSE_GROUP);

    /**
     * The bit from Mask for this level, fixed at construction and read back through getMaskBit.
     */
    private final int _maskBit;

    private Type(int maskBit)
    {
      _maskBit = maskBit;
    }

    public int getMaskBit()
    {
      return _maskBit;
    }
  }

  /**
   * Where an application comes from: built in (BB), from a plug-in or from a proxy tool; ALL takes
   * every one.
   */
  public enum Filter
  {
    ALL, BB, PLUGIN, PROXYTOOL
  }
}

