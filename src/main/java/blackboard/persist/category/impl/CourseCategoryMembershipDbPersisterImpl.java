package blackboard.persist.category.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.category.CourseCategoryMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryMembershipDbLoader;
import blackboard.persist.category.CourseCategoryMembershipDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * Persister for course category memberships; each write first checks the caller's permission.
 */
public class CourseCategoryMembershipDbPersisterImpl extends NewBaseDbPersister<CourseCategoryMembership> implements
    CourseCategoryMembershipDbPersister
{

  /** Permission object to check if account has permission to persist */
  private PersistPermission _persistPermission = new PersistPermission("CourseCategoryMembership", "persist");

  /** Permission object to check if account has permission to delete */
  private PersistPermission _deletePermission = new PersistPermission("CourseCategoryMembership", "delete");

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // Only delegates; kept so the base persister gets the manager and version it needs.
    super.init(pm, appVersion);
  }

  /**
   * Saves a CourseCategoryMembership to the database.
   * @param categoryMembership -  CourseCategoryMembership to be persisted.
   * @throws ValidationException - CourseCategoryMembership not valid (constraint violation).
   * @throws PersistenceException - general error.
   */
  public void persist(CourseCategoryMembership categoryMembership)
    throws ValidationException, PersistenceException
  {
    // A null connection lets the base persister obtain and manage its own connection.
    persist(categoryMembership, null);
  }


  /**
   * Saves a CourseCategoryMembership to the database.
   * @param categoryMembership -  CourseCategoryMembership to be persisted.
   * @param con - connection to use (for nested transactions)
   * @throws ValidationException - CourseCategoryMembership not valid (constraint violation).
   * @throws PersistenceException - general error.
   */
  public void persist(CourseCategoryMembership categoryMembership, Connection con)
    throws ValidationException, PersistenceException
  {
    // The check comes before any database work, so a refused caller changes nothing.
    SecurityUtil.checkPermission(_persistPermission);

    // Now do the actual persistence of the object.
    super.doPersist(CourseCategoryMembershipDbMap.MAP, categoryMembership, con);
  }

  /**
   * Deletes a CourseCategoryMembership given the id.
   * @param id  The id of the CourseCategoryMembership to delete
   * @throws KeyNotFoundException - key not located in the Database.
   * @throws PersistenceException - general error
   */
  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    // As with persist, null means the base class supplies the connection.
    deleteById(id, null);
  }

  /**
   * Deletes a CourseCategoryMembership given the id.
   * @param id  The id of the CourseCategoryMembership to delete
   * @param con The connection to perform the delete on. If null, a new connection
   *            will be retrieved.
   * @throws KeyNotFoundException - key not located in the Database.
   * @throws PersistenceException - general error
   */
  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Checked before the delete runs; deleting needs its own permission, separate from persisting.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseCategoryMembershipDbMap.MAP);
    // The row is removed by a delete procedure keyed only on the mapped "id" property.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  /**
   * Deletes the membership whose uid row holds the given batch uid.
   */
  public void deleteByBatchUID(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    deleteById(CourseCategoryMembershipDbLoader.Default.getInstance().loadByBatchUID(batchUid).getId());
  }
}
