/*
 * Declares the loader for RoleEntitlement records, found by id, by role identifier or by
 * entitlement uid. Loading by entitlement uid exists only in the form that takes a Connection.
 * Unlike the role loaders, this extends Loader rather than CachingLoader. Default.getInstance
 * fetches the implementation registered under TYPE.
 */
package blackboard.platform.security.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.RoleEntitlement;

import java.sql.Connection;
import java.util.List;

public interface CourseRoleEntitlementDbLoader extends Loader
{
  public static final String TYPE = "CourseRoleEntitlementDbLoader";

  public RoleEntitlement loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public RoleEntitlement loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns every record for one role identifier; the list lookups declare no
   * KeyNotFoundException.
   */
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier)
    throws PersistenceException;

  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier, Connection con)
    throws PersistenceException;

  public List<RoleEntitlement> loadByEntitlementId(String entitlementUid, Connection con)
    throws PersistenceException;

  public static final class Default
  {
    public static CourseRoleEntitlementDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseRoleEntitlementDbLoader)pm.getLoader(TYPE);
    }
  }
}
