/*
 * Declares the loader for entitlements. It returns Entitlements sets by course role, system role,
 * type with role name or role id, or plug-in id, or a single Entitlement by uid. Only the plug-in
 * lookup declares a checked exception, and no method takes a Connection. Default.getInstance
 * fetches the implementation registered under TYPE.
 */
package blackboard.platform.security.persist;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SystemRole;

public interface EntitlementDbLoader extends CachingLoader
{
  public static final String TYPE = "EntitlementDbLoader";

  public Entitlements loadByCourseRole(CourseMembership.Role courseRole);

  /**
   * Two overloads take a system role: one takes the User.SystemRole value, the other the
   * SystemRole record.
   */
  public Entitlements loadBySystemRole(User.SystemRole systemRole);

  public Entitlements loadBySystemRole(SystemRole role);

  public Entitlement loadByEntitlementUid(String name);

  public Entitlements loadByTypeAndRole(String type, String role);

  public Entitlements loadByTypeAndRole(String type, Id roleId);

  public Entitlements loadByPlugInId(Id plugInId) throws PersistenceException;

  public static final class Default
  {
    public static EntitlementDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (EntitlementDbLoader)pm.getLoader(TYPE);
    }
  }
}
