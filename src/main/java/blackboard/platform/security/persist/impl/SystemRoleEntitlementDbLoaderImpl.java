/*
 * Loads role-entitlement links from system_roles_entitlement through
 * SystemRoleEntitlementDbMap.MAP. Each method runs one simple query: by primary key, by role
 * identifier, or by entitlement uid. Nothing here is cached, so every call goes to the database.
 * Overloads without a Connection pass null to their Connection-taking twins.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.security.RoleEntitlement;
import blackboard.platform.security.persist.SystemRoleEntitlementDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader
 */
public class SystemRoleEntitlementDbLoaderImpl
  extends NewBaseDbLoader<RoleEntitlement>
  implements SystemRoleEntitlementDbLoader
{
  public RoleEntitlement loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }
  
  public RoleEntitlement loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleEntitlementDbMap.MAP);
    // "id" is the mapped property for column pk1, so at most one row matches.
    query.addWhere("id", id);

    return (RoleEntitlement)super.loadObject(query, con);
    }

  /**
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader.loadByRoleIdentifier(java.lang.String)
   */
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier)
    throws PersistenceException
  {
    return loadByRoleIdentifier(strRoleIdentifier, null);
  }

  /**
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader.loadByRoleIdentifier(java.lang.String, java.sql.Connection)
   */
  @SuppressWarnings("unchecked")
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier, Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleEntitlementDbMap.MAP);
    // Matches column system_role, giving every entitlement link held by the given role identifier.
    query.addWhere("roleIdentifier", strRoleIdentifier);
    return (List)super.loadList(query, con);
  }

  /**
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader.loadByEntitlementId(java.lang.String, java.sql.Connection)
   */
  @SuppressWarnings("unchecked")
  public List<RoleEntitlement> loadByEntitlementId(String entitlementUid, Connection con)
    throws PersistenceException
  {
    // This lookup has only a Connection-taking overload; callers without a connection pass null,
    // as the other overloads here do.
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleEntitlementDbMap.MAP);
    // Every system role granted the entitlement; none gives an empty list.
    query.addWhere("entitlementUid", entitlementUid);
    return (List)super.loadList(query, con);
  }
}
