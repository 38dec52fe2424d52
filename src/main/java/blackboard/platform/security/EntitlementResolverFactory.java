package blackboard.platform.security;

import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.util.resolver.Resolver;

import java.util.Collection;

/**
 * Builds a resolver for building context-aware entitlement expressions.
 *
 */

public class EntitlementResolverFactory 
{

  /**
   * Creates a resolver for resolving global entitlement expressions.  
   *
   * @return A resolver on which it is possible to set the properties referenced by 
   *         global entitlement expressions.
   */
  public static final Resolver createResolver()
  {
    // A null Id fails the validity check, so this returns the default resolver with no builder
    // components.
    return createResolver(null);
  }
  
  /**
   * Creates a resolver for resolving entitlement expressions on an object.  
   * Registers components on the resolver by calling 
   * <code>registerResolverComponents(targetObject, base)</code> on each registered
   * builder with the base resolver.
   *
   * @param targetObject The Id of the object where expressions may reference 
   *                     relationship information.  If targetObject is invalid the
   *                     default resolver is returned.
   * @return a resolver on which it is possible to to set properties referenced by
   *         entitlement expressions.
   */
  public static final Resolver createResolver(Id targetObject)
  {
    // Builders run only for a valid target Id; any other Id gets the default resolver untouched.
    if (Id.isValid(targetObject))
    {
      Resolver base = Resolver.getBaseResolver();
      
      Collection<EntitlementResolverBuilder> list = ExtensionRegistryFactory.getInstance().getExtensions(EntitlementResolverBuilder.EXTENSION_POINT);
      
      // Every registered builder adds components to the same base resolver, in the order the
      // registry returns them.
      for (EntitlementResolverBuilder b : list) {
        b.registerResolverComponents(targetObject, base);
      }
      
      return base;
    }
    else
    {
      return Resolver.getDefaultResolver();
    }
  }

}
