package blackboard.platform.security;

import blackboard.persist.Id;
import blackboard.util.resolver.Resolver;

/**
 * The client builds this interface, then uses EntitlementResolverFactory to create it.
 *
 */

public interface EntitlementResolverBuilder 
{
  /**
   * Builders are looked up in the extension registry under this key by EntitlementResolverFactory.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.entitlementResolverBuilder";  
  
  /**
   * Called by EntitlementResolverFactory to get components onto the resolver.
   *
   * @param targetObject Id of the object for which we're attempting to render an entitlement.
   * @param resolver The base resolver on which to add components.
   */
  public void registerResolverComponents(Id targetObject, Resolver resolver);
}
