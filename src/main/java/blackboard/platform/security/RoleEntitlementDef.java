package blackboard.platform.security;

/**
 * An Entitlement we refer to by the external string identifying our role, not
 * the internal Id.
 * 
 * 
 */
public interface RoleEntitlementDef extends EntitlementDef
{
  /**
   * The role identifier for identifying the particular role this entitlement applies to 
   */
  public static final String ROLE_IDENTIFIER = "roleIdentifier";
}
