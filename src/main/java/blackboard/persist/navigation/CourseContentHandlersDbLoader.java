/*
 * Declares the loader for CourseContentHandler records, found by id, by course, or by handle
 * within a course. Default.getInstance fetches the implementation from the database persistence
 * manager.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads the course settings of content handlers from the database.
 */
public abstract interface CourseContentHandlersDbLoader extends Loader
{
  public static final String TYPE = "CourseContentHandlersDbLoader";

  public abstract CourseContentHandler loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseContentHandler loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns the course's handlers as a list and, unlike the single-record lookups, declares no
   * KeyNotFoundException.
   */
  public abstract List<CourseContentHandler> loadByCourseId(Id courseId)
    throws PersistenceException;

  /**
   * Needs both the handle and the course Id. The course-based lookups have no Connection form.
   */
  public abstract CourseContentHandler loadByHandleAndCourseId(String handle, Id courseId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static CourseContentHandlersDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Passes the name as a literal rather than TYPE. The two strings must stay equal, or the
      // lookup asks for a different name.
      return (CourseContentHandlersDbLoader)pm.getLoader("CourseContentHandlersDbLoader");
    }
  }
}

