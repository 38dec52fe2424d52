/*
 * Inserts, updates and deletes course roles through CourseRoleDbMap. After each write it asks the
 * persistence manager to refresh the CourseRoleDbLoader cache, so identifier lookups do not keep
 * returning old values. The no-connection overloads pass a null connection.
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
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.CourseRoleDbPersister;

import java.sql.Connection;

public class CourseRoleDbPersisterImpl extends NewBaseDbPersister<CourseRole> implements CourseRoleDbPersister {

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion) {
    // The three permissions are set on inherited fields before super.init runs. deleteById checks
    // _deletePermission itself.
    _createPermission = new PersistPermission("CourseRole", "create");
    _modifyPermission = new PersistPermission("CourseRole", "modify");
    _deletePermission = new PersistPermission("CourseRole", "delete");
    super.init(pm, appVersion);
  }

  @Override
  public void persist(CourseRole target) throws ValidationException, PersistenceException {
    persist(target, null);
  }

  @Override
  public void persist(CourseRole target, Connection con) throws ValidationException, PersistenceException {
    super.doPersist(CourseRoleDbMap.MAP, target, con);
    // This runs only after doPersist returns; if the write throws, the cache is left as it was.
    notifyCache();
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // The permission check comes first, so a denied caller reaches neither the delete procedure
    // nor the cache refresh.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseRoleDbMap.MAP);
    query.addParameter("id", id);

    super.runQuery(query, con);
    notifyCache();
  }

  private void notifyCache() throws PersistenceException {
	// The name matches the loader name CourseRoleDbLoaderImpl uses in its cache keys and its
	// refreshCache filter.
	_pm.refreshLoader("CourseRoleDbLoader");  
  }
}
