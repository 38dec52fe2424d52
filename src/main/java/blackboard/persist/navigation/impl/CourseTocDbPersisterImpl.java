package blackboard.persist.navigation.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 *
 * Database persister for the CourseToc persistence manager.
 */
public class CourseTocDbPersisterImpl extends NewBaseDbPersister<CourseToc> implements CourseTocDbPersister
{
  /**
   * Performs any necessary initialization.
   *
   * @param pm A handle back to the persistence manager that created this persister
   * @param appVersion The version of this persister
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // Set permissions
    _createPermission = new PersistPermission("CourseToc", "create");
    // Permissions must be set before super.init runs.
    _modifyPermission = new PersistPermission("CourseToc", "modify");
    _deletePermission = new PersistPermission("CourseToc", "delete");
    // Runs after the permissions are set.
    super.init(pm, appVersion);
  }

  /**
   * Persists the given object in the database.
   *
   * @param target The object to persist
   * @throws blackboard.data.ValidationException if the object does not pass validation
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void persist(CourseToc target) throws ValidationException, PersistenceException
  {
    this.persist(target, null);
  }

  /**
   * Persists the given object in the database within the given context.
   * This method should be used for batch requests.
   *
   * @param target The object to persist
   * @param con The database connection context
   * @throws blackboard.data.ValidationException if the object does not pass validation
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void persist(CourseToc target, Connection con) throws ValidationException,
      PersistenceException
  {
    // No cache is kept for toc entries, so only the database is written.
    super.doPersist(CourseTocDbMap.MAP, target, con);
  }

  /**
   * Deletes the CourseToc with the given id.
   *
   * @param id The id of the CourseToc to delete
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes the CourseToc with the given id within the given context.
   * This method should be used for batch requests.
   *
   * @param id The id of the CourseToc to delete
   * @param con The database connection context
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The check runs before any query, so a caller without delete permission changes nothing.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseTocDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /**
   * Deletes the CourseTocs with the given course id.
   *
   * @param courseId The id of the course to whom these toc entries belong
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void deleteByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(courseId, null);
  }

  /**
   * Deletes the CourseTocs with the given course id within the  given context.
   * This method should be used for batch requests.
   *
   * @param courseId The id of the course to whom these toc entries belong
   * @param con The database connection context
   * @throws blackboard.persist.PersistenceException if there is a database error
   */
  @Override
  public void deleteByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // One permission check covers deleting all of the course's entries.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseTocDbMap.MAP);
    query.addParameter("CourseId", courseId);
    super.runQuery(query, con);
  }
}
