/*
 * Saves and deletes system roles through the inherited persister, using SystemRoleDbMap.MAP. After
 * each change it calls refreshLoader with "SystemRoleDbLoader", the same name the loader uses to
 * tag its identifier cache keys. Each overload without a Connection passes null to its
 * Connection-taking twin.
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
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.SystemRoleDbPersister;

import java.sql.Connection;

/**
 * @see blackboard.platform.security.persist.SystemRoleDbPersister
 * @see blackboard.platform.security.persist.impl.SystemRoleDbMap
 */
public class SystemRoleDbPersisterImpl
  extends NewBaseDbPersister<SystemRole>
  implements SystemRoleDbPersister
{
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // These are assigned before super.init runs; deleteById checks _deletePermission directly.
    _createPermission = new PersistPermission("SystemRole", "create");
    _modifyPermission = new PersistPermission("SystemRole", "modify");
    _deletePermission = new PersistPermission("SystemRole", "delete");

    super.init(pm, appVersion);
  }

  public void persist(SystemRole target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(SystemRole target, Connection con)
    throws ValidationException, PersistenceException
  {
    // doPersist writes the role through the map; the cache refresh runs only if it returns without
    // throwing.
    super.doPersist(SystemRoleDbMap.MAP, target, con);
    notifyCache();
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The permission is checked before the delete query is built or run.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(SystemRoleDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);

    // The refresh happens only after runQuery completes, so a failed delete leaves the cache as it
    // was.
    notifyCache();
  }

  private void notifyCache()
    throws PersistenceException
  {
    // The loader name matches the tag used in SystemRoleDbLoaderImpl's cache keys and refresh
    // filter.
    _pm.refreshLoader("SystemRoleDbLoader");
  }
}
