package blackboard.platform.security;

/**
 * Defines the attributes that make up an Entitlement.
 */
public interface EntitlementDef
{
  /**
   * The unique string identifying the entitlement
   */
  public static final String ENTITLEMENT_UID = "entitlementUid";
}
