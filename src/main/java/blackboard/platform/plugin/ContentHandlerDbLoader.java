/*
 * Declares the content handler lookups, by virtual installation, handle, course and plug-in. The
 * implementation is fetched from the database persistence manager under TYPE. The overloads taking
 * a Connection run the load on a connection the caller already holds. Course lookups come in three
 * kinds: all handlers, available ones, and system-available ones.
 */
package blackboard.platform.plugin;

import blackboard.data.course.Course;
import blackboard.data.navigation.SimpleCourseContentHandler;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

public interface ContentHandlerDbLoader extends Loader
{
  /**
   * Key the implementation is fetched by; it must match the name the loader is registered under.
   */
  public static final String TYPE = "ContentHandlerDbLoader";

  public static final class Default
  {
    public static ContentHandlerDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with a ClassCastException if the loader registered under TYPE is of another
      // type.
      return (ContentHandlerDbLoader) pm.getLoader(TYPE);
    }
  }

  public List<ContentHandler> loadAll(VirtualInstallation vi) throws PersistenceException;
  /**
   * KeyNotFoundException is declared for a lookup that finds no handler with the handle.
   */
  public ContentHandler loadByHandle(String handle) throws KeyNotFoundException, PersistenceException;
  public ContentHandler loadByHandle(String handle, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<ContentHandler> loadAvailableByCourse(Course crs) throws PersistenceException;
  public List<ContentHandler> loadByCourse(Course crs) throws PersistenceException;
  public List<ContentHandler> loadAvailableByCourse(Course crs, Connection con) throws PersistenceException;
  /**
   * Returns the lighter SimpleCourseContentHandler rows of one course, narrowed to one navigation
   * application type.
   */
  public List<SimpleCourseContentHandler> loadCourseContentHandlersByCourseIdAndType(Id courseId, NavigationApplicationDbLoader.Type type) throws PersistenceException;
  public List<SimpleCourseContentHandler> loadCourseContentHandlersByCourseIdAndType(Id courseId, NavigationApplicationDbLoader.Type type, Connection con) throws PersistenceException;
  public List<ContentHandler> loadByCourse(Course crs, Connection con) throws PersistenceException;
  public List<ContentHandler> loadByPluginId(Id pluginId) throws PersistenceException;
  public List<ContentHandler> loadSystemAvailableByCourse(Course crs, Connection con) throws PersistenceException;
}
