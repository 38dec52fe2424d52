/*
 * Saves and deletes role-entitlement rows through the inherited persister, using
 * SystemRoleEntitlementDbMap.MAP. It checks the "SystemRoleEntitlement" permissions, and after
 * each successful change it refreshes the loader registered as "EntitlementDbLoader". The role
 * loader's loadWithEntitlement does not use the cache, so it sees entitlement changes without a
 * refresh.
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
import blackboard.platform.security.persist.SystemRoleEntitlementDbPersister;

import java.sql.Connection;

/**
 * @see blackboard.platform.security.persist.SystemRoleEntitlementDbPersister
 * @see blackboard.platform.security.persist.impl.SystemRoleEntitlementDbMap
 */
public class SystemRoleEntitlementDbPersisterImpl 
  extends NewBaseDbPersister<RoleEntitlement>
  implements SystemRoleEntitlementDbPersister
{
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // These are assigned before super.init runs; deleteById checks _deletePermission directly.
    _createPermission = new PersistPermission("SystemRoleEntitlement", "create");
    _modifyPermission = new PersistPermission("SystemRoleEntitlement", "modify");
    _deletePermission = new PersistPermission("SystemRoleEntitlement", "delete");
    
    super.init(pm, appVersion);
  }
  
  public void persist(RoleEntitlement target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }
  
  public void persist(RoleEntitlement target, Connection con)
    throws ValidationException, PersistenceException
  {
    // The refresh below runs only if doPersist returns without throwing.
    super.doPersist(SystemRoleEntitlementDbMap.MAP, target, con);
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
    // The permission is checked before the delete query is built.
    SecurityUtil.checkPermission(_deletePermission);
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(SystemRoleEntitlementDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    
    // Runs only after the delete query completes.
    notifyCache();
  }
  
  private void notifyCache()
    throws PersistenceException
  {   
    // This refreshes by the loader name "EntitlementDbLoader", not "SystemRoleDbLoader", so cached
    // system role identifier lookups stay as they are.
    _pm.refreshLoader("EntitlementDbLoader");
  }   
}
