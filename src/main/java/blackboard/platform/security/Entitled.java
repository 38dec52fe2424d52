package blackboard.platform.security;

/**
 * An object (role, context) that holds a set of entitlements.
 */
public interface Entitled
{
  /**
   * @return the entitlements granted by this object
   */
  public Entitlements getEntitlements();
}
