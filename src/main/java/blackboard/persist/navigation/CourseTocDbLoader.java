/*
 * Declares the database Loader contract for CourseToc entries, fetched by their own id, by a
 * content id, by course id, by course id with an internal handle or a label, as the course's entry
 * point, or as the entries available to a given user. Most queries have a form without a
 * Connection and one taking a caller-held Connection. The nested Default class gets the registered
 * implementation through the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.base.BbList;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads CourseToc objects from the database.
 */
public abstract interface CourseTocDbLoader extends Loader
{
  public static final String TYPE = "CourseTocDbLoader";

  public abstract CourseToc loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseToc loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseToc loadByContentId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseToc loadByContentId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * loadByCourseId returns BbList, while the handle and availability queries return a plain List,
   * so code moving between these queries may need a different variable type.
   */
  public abstract BbList<CourseToc> loadByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<CourseToc> loadByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a user id as well as the course id and exists only with a Connection argument, so
   * callers must supply an open connection themselves.
   */
  public abstract List<CourseToc> loadAvailableByCourseId(Id courseId, Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseToc> loadByCourseIdAndInternalHandle(Id courseId, String internalHandle)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<CourseToc> loadByCourseIdAndInternalHandle(Id courseId, String internalHandle, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseToc loadByCourseIdAndLabel(Id courseId, String strLabel)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseToc loadByCourseIdAndLabel(Id courseId, String strLabel, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseToc loadEntryPointByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract CourseToc loadEntryPointByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static CourseTocDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup key is a literal equal to TYPE, and the cast throws ClassCastException if the
      // registered object is not a CourseTocDbLoader.
      return (CourseTocDbLoader)pm.getLoader("CourseTocDbLoader");
    }
  }
}

