package blackboard.platform.deployment;

import blackboard.platform.deployment.util.DeploymentEntitlementUtil;

/**
 * The kinds of deployment entitlement, each standing for the entitlement type of
 * DeploymentEntitlementUtil that builds its uid.
 */
public enum DeploymentEntitlementType
{
  View(DeploymentEntitlementUtil.EntitlementType.VIEW);

  private final DeploymentEntitlementUtil.EntitlementType _entitlementType;

  private DeploymentEntitlementType(DeploymentEntitlementUtil.EntitlementType entitlementType)
  {
    _entitlementType = entitlementType;
  }

  public DeploymentEntitlementUtil.EntitlementType getEntitlementType()
  {
    return _entitlementType;
  }
}
