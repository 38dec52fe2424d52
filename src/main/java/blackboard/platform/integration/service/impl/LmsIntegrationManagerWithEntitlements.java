/*
 * Guards four manager operations with entitlements: listing all integrations, creating, deleting
 * and modifying. Each check runs against the current user before the call reaches the superclass.
 * A failed check throws AccessException with the localized access-denied text from the "common"
 * bundle and the uid of the missing entitlement. The remaining methods, such as lookups by id, are
 * inherited without a check. getIntegrationsByConnectorType is still guarded, because it calls the
 * overridden getAllIntegrations.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;

import java.util.List;

/**
 * This is the security wrapper for the LmsIntegrationManager.  It enforces entitlements
 * for the various actions.
 * 
 * 
 */
public class LmsIntegrationManagerWithEntitlements 
  extends LmsIntegrationManagerImpl 
{
  /**
   * Entitlement required to view the LMS Integration list
   */
  private static final Entitlement ENTITLEMENT_VIEW =
    new Entitlement("system.lmsintegration.admin.VIEW");

  /**
   * Entitlement required to create new LMS Integrations
   */
  private static final Entitlement ENTITLEMENT_CREATE =
    new Entitlement("system.lmsintegration.admin.CREATE");

  /**
   * Entitlement required to delete LMS Integrations
   */
  private static final Entitlement ENTITLEMENT_DELETE =
    new Entitlement("system.lmsintegration.admin.DELETE");

  /**
   * Entitlement required to edit LMS Integrations
   */
  private static final Entitlement ENTITLEMENT_MODIFY =
    new Entitlement("system.lmsintegration.admin.MODIFY");

  /**
   * Requires the view entitlement. isSystemIntegrated reads through the loader directly and so is
   * not affected by this check.
   */
  public List<LmsIntegration> getAllIntegrations() {
    if (SecurityUtil.userHasEntitlement(ENTITLEMENT_VIEW))
      return super.getAllIntegrations();

    BbResourceBundle bundle =
      BundleManagerFactory.getInstance().getBundle("common");
    throw new AccessException(bundle.getString("common.accessdenied.text"),
                              ENTITLEMENT_VIEW.getEntitlementUid());
  }

  /**
   * The check runs before anything is created, so a denied caller leaves no data source, role,
   * domain or tab behind.
   */
  public void addIntegration(LmsIntegration integration)
    throws ValidationException
  {
    if (!SecurityUtil.userHasEntitlement(ENTITLEMENT_CREATE))
    {
      BbResourceBundle bundle =
        BundleManagerFactory.getInstance().getBundle("common");
      throw new AccessException(bundle.getString("common.accessdenied.text"),
                                ENTITLEMENT_CREATE.getEntitlementUid());
    }
    super.addIntegration(integration);
  }

  /**
   * Checked before the remover runs, so a denied call changes nothing.
   */
  public void removeIntegration(Id integrationId, LmsIntegrationManagerEx.RemoveIntegrationUsers usersOption, LmsIntegrationManagerEx.RemoveIntegrationCourses coursesOption)
  {
    if (!SecurityUtil.userHasEntitlement(ENTITLEMENT_DELETE))
    {
      BbResourceBundle bundle =
        BundleManagerFactory.getInstance().getBundle("common");
      throw new AccessException(bundle.getString("common.accessdenied.text"),
                                ENTITLEMENT_DELETE.getEntitlementUid());
    }
    super.removeIntegration(integrationId, usersOption, coursesOption);
  }

  /**
   * Checked before the stored record is read or persisted, so a denied edit leaves the record, tab
   * and role unchanged.
   */
  public void editIntegration(LmsIntegration integration)
      throws ValidationException
  {
    if (!SecurityUtil.userHasEntitlement(ENTITLEMENT_MODIFY))
    {
      BbResourceBundle bundle =
        BundleManagerFactory.getInstance().getBundle("common");
      throw new AccessException(bundle.getString("common.accessdenied.text"),
                                ENTITLEMENT_MODIFY.getEntitlementUid());
    }
    super.editIntegration(integration);
  }
  
}
