/*
 * Inserts, updates and deletes course-role entitlement grants through CourseRoleEntitlementDbMap,
 * with the same permission setup and write-then-refresh order as the course role persister. After
 * each write it refreshes the loader named EntitlementDbLoader, whose cached entitlement lists per
 * role are built from grant tables such as this one.
 */
package blackboard.platform.security.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.RoleEntitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.CourseRoleEntitlementDbPersister;

import java.sql.Connection;

public class CourseRoleEntitlementDbPersisterImpl extends NewBaseDbPersister<RoleEntitlement> implements CourseRoleEntitlementDbPersister
{

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The permissions are named CourseRoleEntitlement and set before super.init. Only deleteById
    // checks one of them here.
    _createPermission = new PersistPermission("CourseRoleEntitlement", "create");
    _modifyPermission = new PersistPermission("CourseRoleEntitlement", "modify");
    _deletePermission = new PersistPermission("CourseRoleEntitlement", "delete");
    super.init(pm, appVersion);
  }

  @Override
  public void persist(RoleEntitlement target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  @Override
  public void persist(RoleEntitlement target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(CourseRoleEntitlementDbMap.MAP, target, con);
    notifyCache();
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // This is checked before the delete procedure runs, so a denied caller changes nothing and
    // triggers no refresh.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseRoleEntitlementDbMap.MAP);
    query.addParameter("id", id);

    super.runQuery(query, con);
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    // EntitlementDbLoaderImpl uses this name as TYPE for its cache keys and its refresh filter, so
    // its cached course-role entitlement lists are dropped.
    _pm.refreshLoader("EntitlementDbLoader");
  }
}
