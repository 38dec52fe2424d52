/*
 * Declares lookups of StaffInfo records by id, parent id or course id, of a course's
 * StaffInfoFolder, and of a course's top folder id. Each comes with and without a caller-supplied
 * Connection, and the course and folder lookups add a third form with a heavy flag. The nested
 * Default class fetches the registered implementation from the database persistence manager.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Loads StaffInfo objects from the database.
 */
public abstract interface StaffInfoDbLoader extends Loader
{
  /**
   * Lookup key; Default.getInstance passes the same string.
   */
  public static final String TYPE = "StaffInfoDbLoader";

  public abstract StaffInfo loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract StaffInfo loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<StaffInfo> loadByParentId(Id parentId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<StaffInfo> loadByParentId(Id parentId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<StaffInfo> loadByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<StaffInfo> loadByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The heavy flag is passed by the caller; this form declares only PersistenceException, not
   * KeyNotFoundException.
   */
  public abstract BbList<StaffInfo> loadByCourseId(Id courseId, Connection con, boolean heavy)
    throws PersistenceException;

  /**
   * Returns a StaffInfoFolder rather than a list of entries.
   */
  public abstract StaffInfoFolder loadFolderByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract StaffInfoFolder loadFolderByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract StaffInfoFolder loadFolderByCourseId(Id courseId, Connection con, boolean heavy)
    throws PersistenceException;

  /**
   * Returns only the id of the course's top folder, not the folder object.
   */
  public abstract Id lookupTopFolderId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract Id lookupTopFolderId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    /**
     * Looks the loader up on every call; a ClassCastException results if another type is
     * registered under this key.
     */
    public static StaffInfoDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (StaffInfoDbLoader)pm.getLoader("StaffInfoDbLoader");
    }
  }
}

