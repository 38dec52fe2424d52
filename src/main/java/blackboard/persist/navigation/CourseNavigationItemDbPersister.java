/*
 * Declares the database Persister contract for CourseNavigationItem: saving an item, deleting by
 * item id or by course id, and switching an application on or off for a course. Saving and
 * deleting each also come in a form that takes a caller-held Connection. The nested Default class
 * gets the registered implementation from the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes CourseNavigationItem objects in the database.
 */
public abstract interface CourseNavigationItemDbPersister extends Persister
{
  public static final String TYPE = "CourseNavigationItemDbPersister";

  public abstract void persist(CourseNavigationItem target)
    throws ValidationException, PersistenceException;

  public abstract void persist(CourseNavigationItem target, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the other operations, this one has no Connection form and declares only
   * PersistenceException, not KeyNotFoundException.
   */
  public abstract void updateByCourseIdAndApplication(Id courseId, String application, boolean enabled)
    throws PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static CourseNavigationItemDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Looks up by a literal equal to TYPE; the cast throws ClassCastException if another kind of
      // object is registered under that key.
      return (CourseNavigationItemDbPersister)pm.getPersister("CourseNavigationItemDbPersister");
    }
  }
}

