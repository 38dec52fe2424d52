/*
 * Wraps the parent manager's user conversion in a permission gate. convertUsers proceeds only when
 * the current user holds the LMS-integration modify entitlement. Otherwise it throws an
 * AccessException that carries the localized access-denied text and the entitlement's uid.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;

import java.util.Set;

public class UserIntegrationManagerWithEntitlements extends UserIntegrationManagerImpl
{
  private static final Entitlement ENTITLEMENT_MODIFY = new Entitlement("system.lmsintegration.admin.MODIFY");

  @Override
  public Set<LmsUserConversionResult> convertUsers(Set<String> userNames,
      Log auditLog, boolean changeDataSource) throws PersistenceException
  {
    // The check runs before delegating, so a refused caller triggers none of the parent's
    // conversion or audit-log work.
    if (!SecurityUtil.userHasEntitlement(ENTITLEMENT_MODIFY))
    {
      BbResourceBundle bundle =
          BundleManagerFactory.getInstance().getBundle("common");
      throw new AccessException(bundle.getString("common.accessdenied.text"),
          ENTITLEMENT_MODIFY.getEntitlementUid());
    }

    return super.convertUsers(userNames, auditLog, changeDataSource);
  }
}
