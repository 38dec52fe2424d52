package blackboard.platform.security.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;

/**
 * An entitlement delegate that requires the user to have <em>at least one</em> of the specified
 * entitlements.
 * 
 */
public class MultiEntitlementDelegate extends EntitlementDelegate
{
  private static final long serialVersionUID = 1L;
  /**
   * The factory only builds this class with at least one extra UID. The loop below walks the array
   * as given.
   */
  protected final String[] _otherEntitlementUIDs;

  /**
   * Constructor.
   * 
   * @param primaryEntitlementUID The primary Entitlement UID.
   * @param otherEntitlementUIDs    zero or more additional entitlement UID.
   */
  public MultiEntitlementDelegate(String primaryEntitlementUID, String... otherEntitlementUIDs)
  {
    super(primaryEntitlementUID);
    _otherEntitlementUIDs = otherEntitlementUIDs;
  }


  /** @see EntitlementDelegate#isEntitled() */
  @Override
  public boolean isEntitled()
  {
    // The primary entitlement is checked first. The others are consulted only when it fails.
    return SecurityUtil.userHasEntitlement(_uid) || SecurityUtil.userHasAnyEntitlements(_otherEntitlementUIDs);
  }

  /** @see blackboard.platform.security.impl.EntitlementDelegate#isUserEntitledInCourse */
  @Override
  public boolean isUserEntitledInCourse(User user, CourseMembership courseMembership)
  {
    // The order is the same for a course membership, and the first matching entitlement ends the
    // search.
    if(SecurityUtil.userHasEntitlement(user, courseMembership, getEntitlement()))
    {
      return true;
    }
    
    for(String otherEntitlementUid : _otherEntitlementUIDs)
    {
      if(SecurityUtil.userHasEntitlement(user, courseMembership, new Entitlement(otherEntitlementUid)))
      {
        return true;
      }
    }
    
    return false;
  }

  /** @see blackboard.platform.security.impl.EntitlementDelegate#checkEntitlement() */
  @Override
  public void checkEntitlement()
  {
    // The primary UID is passed first, followed by the extra UIDs.
    SecurityUtil.checkAnyEntitlement(_uid, _otherEntitlementUIDs);
  }
  
  /** @see blackboard.platform.security.impl.EntitlementDelegate#checkEntitlement(java.lang.String) */
  @Override
  public void checkEntitlement(String errMsg)
  {
    SecurityUtil.checkAnyEntitlement(_uid, _otherEntitlementUIDs, errMsg);
  }
}
