package blackboard.platform.security.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.SecurityUtil;

import java.io.Serializable;

/**
 * Carries out the entitlement checks of an {@link IEntitlement} for a single entitlement uid,
 * against the current user through {@link SecurityUtil}.
 */
public class EntitlementDelegate implements IEntitlement, Serializable
{
  private static final long serialVersionUID = 1L;

  protected final String _uid;

  /**
   * @param uid The entitlement UID.
   */
  public EntitlementDelegate(String uid)
  {
    _uid = uid;
  }

  public EntitlementDelegate getDelegate()
  {
    return this;
  }

  public boolean isEntitled()
  {
    return SecurityUtil.userHasEntitlement(getEntitlementUid());
  }

  /**
   * Whether the given user, with the given course membership, holds the entitlement.
   */
  public boolean isUserEntitledInCourse(User user, CourseMembership courseMembership)
  {
    return SecurityUtil.userHasEntitlement(user, courseMembership, getEntitlement());
  }

  public void checkEntitlement()
  {
    SecurityUtil.checkEntitlement(getEntitlementUid());
  }

  public void checkEntitlement(String errMsg)
  {
    SecurityUtil.checkEntitlement(getEntitlementUid(), errMsg);
  }

  public Entitlement getEntitlement()
  {
    return new Entitlement(getEntitlementUid());
  }

  public String getEntitlementUid()
  {
    return _uid;
  }
}
