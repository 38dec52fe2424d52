/*
 * Saves and deletes organization category memberships through OrganizationCategoryMembershipDbMap.
 * Before each write it calls SecurityUtil.checkPermission with a persist or a delete permission.
 * Deleting by batch uid first finds the membership with the loader, then goes through deleteById,
 * so the same delete check applies.
 */
package blackboard.persist.category.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.category.OrganizationCategoryMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.OrganizationCategoryMembershipDbLoader;
import blackboard.persist.category.OrganizationCategoryMembershipDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class OrganizationCategoryMembershipDbPersisterImpl extends NewBaseDbPersister<OrganizationCategoryMembership>
  implements OrganizationCategoryMembershipDbPersister
{
  /**
   * Both permissions are built once per persister instance and pair the
   * OrganizationCategoryMembership resource with the action being checked.
   */
  private PersistPermission _persistPermission = new PersistPermission("OrganizationCategoryMembership", "persist");
  private PersistPermission _deletePermission = new PersistPermission("OrganizationCategoryMembership", "delete");

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(OrganizationCategoryMembership categoryMembership) throws ValidationException, PersistenceException {
    persist(categoryMembership, null);
  }

  public void persist(OrganizationCategoryMembership categoryMembership, Connection con) throws ValidationException, PersistenceException
  {
    // The check comes before doPersist, so no write is attempted unless the check returns
    // normally.
    SecurityUtil.checkPermission(_persistPermission);

    super.doPersist(OrganizationCategoryMembershipDbMap.MAP, categoryMembership, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // As in persist, the check precedes building and running the delete query.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(OrganizationCategoryMembershipDbMap.MAP);

    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  /**
   * Deletes the membership whose uid row holds the given batch uid.
   */
  public void deleteByBatchUID(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    // The lookup runs before the delete permission check, so an unknown batch uid surfaces as the
    // loader's KeyNotFoundException. The lookup and the delete each pass a null connection instead
    // of sharing one.
    deleteById(OrganizationCategoryMembershipDbLoader.Default.getInstance().loadByBatchUID(batchUid).getId());
  }
}
