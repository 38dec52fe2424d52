package blackboard.platform.security.impl;

import blackboard.persist.Id;
import blackboard.platform.security.EntitlementResolverFactory;

/**
 * Resolving {@link EntitlementDelegate} implementation. Provides an interface for objects implementing
 * this base class to decide at runtime whether their {@link EntitlementDelegate#getEntitlementUid()} 
 * value should be the raw entitlement string or a string that has undergone entitlement resolution.
 *
 */
public class ResolvableEntitlementDelegate extends EntitlementDelegate
{
  private static final long serialVersionUID = 1L;
  
  /** Resolve flag. Checked at runtime to decide if the 
   * {@link EntitlementDelegate#getEntitlementUid()} method should run resolution on the _uid value. */
  private final boolean _resolve;
  
  /**
   * @param uid The feature UID.  Cannot be null.
   * @param resolve true if the entitlement should be resolved
   */
  public ResolvableEntitlementDelegate(String uid, boolean resolve)
  {
    // The uid is stored raw. Resolution happens on each read, not here.
    super(uid);
    _resolve = resolve;
  }
  
  /** @see blackboard.platform.security.impl.EntitlementDelegate#getDelegate() */
  @Override
  public ResolvableEntitlementDelegate getDelegate()
  {
    // This returns itself, so callers get the resolving behaviour of this subclass.
    return this;
  }
  
  /**
   * Retrieve the entitlement UID.  If this delegate is marked as resolvable, resolution will
   * be performed against a {@link EntitlementResolverFactory#createResolver() default resolver}.
   * 
   * @return The entitlement UID.
   */
  @Override
  public String getEntitlementUid()
  {
    // A new resolver is created on every call and nothing is cached, so each call resolves again.
    if(_resolve)
    {
      return EntitlementResolverFactory.createResolver().resolve(_uid);
    }
    
    // When resolution is off, the raw uid comes back unchanged.
    return _uid;    
  }
  
  /**
   * Retrieve the entitlement UID.  If this delegate is marked as resolvable, resolution will
   * be performed against a {@link EntitlementResolverFactory#createResolver(Id) resolver}
   * that is configured to resolve to context against the resolverTargetObject.
   * 
   * @param resolverTargetObject The object to use for entitlement resolution.
   * @return The entitlement UID.
   */
  public String getEntitlementUid(Id resolverTargetObject)
  {
    if(_resolve)
    {
      // The resolver is bound to the given object's context. When resolution is off, that object
      // is ignored.
      return EntitlementResolverFactory.createResolver(resolverTargetObject).resolve(_uid);
    }
    
    return _uid;    
  }

}
