/*
 * Declares the database Loader contract for CourseNavigationItem records, found by item id, by
 * course id, by course id with a family string, or by course id with an internal handle. Each
 * query comes in two forms: one without a java.sql.Connection and one taking a Connection the
 * caller already holds. The nested Default class gets the implementation from the database
 * persistence manager that PersistenceServiceFactory provides.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads CourseNavigationItem objects from the database.
 */
public abstract interface CourseNavigationItemDbLoader extends Loader
{
  public static final String TYPE = "CourseNavigationItemDbLoader";

  public abstract CourseNavigationItem loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseNavigationItem loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseNavigationItem> loadByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseNavigationItem> loadByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseNavigationItem> loadByCourseIdAndFamily(Id courseId, String strFamily)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseNavigationItem> loadByCourseIdAndFamily(Id courseId, String strFamily, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a single item rather than a List, so a course id and internal handle together are
   * treated as naming one item; like every query here, it declares KeyNotFoundException.
   */
  public abstract CourseNavigationItem loadByCourseIdAndInternalHandle(Id courseId, String strInternalHandle)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseNavigationItem loadByCourseIdAndInternalHandle(Id courseId, String strInternalHandle, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static CourseNavigationItemDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The literal passed here equals TYPE, so the two must stay in step for the lookup to reach
      // this loader; the cast throws ClassCastException if the object registered under that key
      // has another type.
      return (CourseNavigationItemDbLoader)pm.getLoader("CourseNavigationItemDbLoader");
    }
  }
}

