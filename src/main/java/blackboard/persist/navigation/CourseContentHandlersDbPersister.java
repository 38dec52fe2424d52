/*
 * Declares the persister that saves and deletes CourseContentHandler records and offers
 * populateCourseContentHandlers for a Course. Default.getInstance looks it up in the database
 * persistence manager. Saving and deleting each have a Connection variant.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes CourseContentHandlers objects in the database.
 */
public abstract interface CourseContentHandlersDbPersister extends Persister
{
  public static final String TYPE = "CourseContentHandlersDbPersister";

  public abstract void persist(CourseContentHandler handler)
    throws ValidationException, PersistenceException;

  public abstract void persist(CourseContentHandler handler, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Works from a whole Course object, not an Id. It has no Connection form and declares only
   * PersistenceException.
   */
  public abstract void populateCourseContentHandlers(Course course)
    throws PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static CourseContentHandlersDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Passes the name as a literal rather than TYPE. The two strings must stay equal, or
      // getPersister is asked for another name.
      return (CourseContentHandlersDbPersister)pm.getPersister("CourseContentHandlersDbPersister");
    }
  }
}

