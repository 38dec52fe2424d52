package blackboard.platform.security;

import blackboard.platform.security.impl.EntitlementDelegate;
import blackboard.platform.security.impl.MultiEntitlementDelegate;

import java.util.Arrays;

/**
 * Factory to create entitlement delegates.
 */
public class EntitlementDelegateFactory
{
  /**
   * Create a new entitlement delegate from an entitlement UID.
   * @param entitlementUID The entitlement unique identifier.
   * @return An entitlement delegate object
   */
  public static EntitlementDelegate createDelegate(String entitlementUID)
  {
    // An empty array selects the varargs String overload, which returns a plain single-entitlement
    // delegate.
    return createDelegate(entitlementUID, new String[0]);
  }

  /**
   * Create a new entitlement delegate from one or more entitlements.
   * @param primaryEntitlementUID The primary entitlement UID
   * @param otherEntitlements zero or more additional entitlements
   * @return An entitlement delegate object.
   */
  public static EntitlementDelegate createDelegate(String primaryEntitlementUID, IEntitlement... otherEntitlements)
  {
    // A null array leaves the UIDs null, which the String overload treats the same as no extra
    // entitlements.
    String[] otherEntitlementUids = null;
    if(otherEntitlements != null)
    {
      otherEntitlementUids = Arrays.stream(otherEntitlements).map(IEntitlement::getEntitlementUid)
          .toArray(String[]::new);
    }

    return createDelegate(primaryEntitlementUID, otherEntitlementUids);
  }

  /**
   * Create a new multi-entitlement delegate where only one of the specified entitlements are
   * required.
   * 
   * @param primaryEntitlementUid The primary entitlement UID
   * @param otherEntitlementUids zero or more additional entitlement UIDs.
   * 
   * @return an EntitlementDelegate
   */
  public static EntitlementDelegate createDelegate(String primaryEntitlementUid,
      String... otherEntitlementUids)
  {
    EntitlementDelegate delegate = null;
    // Extra UIDs make a delegate that needs any one of the entitlements. Without them it needs the
    // primary entitlement alone.
    if(otherEntitlementUids == null || otherEntitlementUids.length == 0)
    {
      delegate = new EntitlementDelegate(primaryEntitlementUid);
    }
    else
    {
      delegate = new MultiEntitlementDelegate(primaryEntitlementUid, otherEntitlementUids);
    }
    return delegate;
  }

}
