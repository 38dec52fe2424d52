/*
 * Declares the loader for CourseNavigationApplication records. It finds them by id, by course, by
 * course and application name, and as the available ones for an id and service level, for a
 * course, or for an organization. The getSimple methods return SimpleCourseNavigationApplication
 * objects chosen by the Type and Filter nested in NavigationApplicationDbLoader; the second of
 * them adds a flag for the course menu. Every query has a twin that takes a Connection, so it can
 * run on the caller's connection. Default.getInstance fetches the implementation from the database
 * persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads CourseNavigationApplication objects from the database.
 */
public abstract interface CourseNavigationApplicationDbLoader extends Loader
{
  public static final String TYPE = "CourseNavigationApplicationDbLoader";

  public abstract CourseNavigationApplication loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseNavigationApplication loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a list but still declares KeyNotFoundException, so callers of the course queries must
   * handle that exception as well as PersistenceException.
   */
  public abstract List<CourseNavigationApplication> loadByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseNavigationApplication> loadByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseNavigationApplication loadByCourseIdAndApplication(Id courseId, String application)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseNavigationApplication loadByCourseIdAndApplication(Id courseId, String application, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a Course.ServiceLevel as well as the Id, so the result depends on both arguments.
   */
  public abstract List<CourseNavigationApplication> loadAvailableByIdAndServiceLevel(Id id, Course.ServiceLevel serviceLevel)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseNavigationApplication> loadAvailableByIdAndServiceLevel(Id id, Course.ServiceLevel serviceLevel, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The same kind of query keyed only by a course Id, with no service level.
   */
  public abstract List<CourseNavigationApplication> loadAvailableByCourseId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseNavigationApplication> loadAvailableByCourseId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Keyed by an organization Id in place of a course Id. It has the same signature shape, so a
   * caller picks the method by the kind of Id it holds.
   */
  public abstract List<CourseNavigationApplication> loadAvailableByOrganizationId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseNavigationApplication> loadAvailableByOrganizationId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The simple queries declare only PersistenceException, not KeyNotFoundException, unlike the
   * full-record lookups above.
   */
  public abstract List<SimpleCourseNavigationApplication> getSimpleCourseNavigationApplicationByTypeAndFilter(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter)
    throws PersistenceException;

  public abstract List<SimpleCourseNavigationApplication> getSimpleCourseNavigationApplicationByTypeAndFilter(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, Connection con)
    throws PersistenceException;

  /**
   * The excludeInUseItems flag is the only parameter that sets this apart from
   * getSimpleCourseNavigationApplicationByTypeAndFilter.
   */
  public abstract List<SimpleCourseNavigationApplication> getSimpleCourseNavAppByTypeAndFilterForCourseMenu(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, boolean excludeInUseItems)
    throws PersistenceException;

  public abstract List<SimpleCourseNavigationApplication> getSimpleCourseNavAppByTypeAndFilterForCourseMenu(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, boolean excludeInUseItems, Connection con)
    throws PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static CourseNavigationApplicationDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Passes the name as a literal rather than TYPE. The two strings must stay equal, or the
      // lookup asks the persistence manager for another loader name.
      return (CourseNavigationApplicationDbLoader)pm.getLoader("CourseNavigationApplicationDbLoader");
    }
  }
}

