/*
 * Answers yes to every permission query without looking at users, courses or context. Each role
 * and entitlement check returns true, and each redirect and code-source method does nothing.
 * Set-returning queries give either an empty set or exactly the entitlements asked for.
 * serviceInit comes from BaseAccessManagerServiceImpl, so the log, bundle, policy and provider
 * setup still run.
 */
package blackboard.platform.security.impl;

import blackboard.data.Identifiable;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.Entitlement;

import java.io.File;
import java.io.IOException;
import java.security.PermissionCollection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommandLineAccessManagerImpl
  extends BaseAccessManagerServiceImpl
{


  /**
   * Grants access for any arguments, null ones included.
   */
  public boolean userHasEntitlement(User user, CourseMembership courseMembership, Entitlement entitlement)
  {
    return true;
  }
  
  @Override
  public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role role)
    throws PersistenceException
  {
    return true;
  }

  @Override
  public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role[] roles)
    throws PersistenceException
  {
    return true;
  }

  @Override
  public boolean isUserInCourseRole(Id userId, Id courseId,
                                    CourseMembership.Role role)
    throws PersistenceException
  {
    return true;
  }

  @Override
  public boolean isUserInSystemRole(HttpServletRequest req,
                                    User.SystemRole role)
    throws PersistenceException
  {
    return true;
  }

  @Override
  public boolean isUserInSystemRole(HttpServletRequest req,
                                    User.SystemRole[] roles)
    throws PersistenceException
  {
    return true;
  }

  @Override
  public boolean isUserInSystemRole(Id userId, User.SystemRole role)
    throws PersistenceException
  {
    return true;
  }

  /**
   * Does nothing, so the policy set up in the base class never gets code sources from this class.
   */
  @Override
  public void registerCodeSource(File file, PermissionCollection perms)
    throws IOException
  {
  }

  /**
   * Leaves the response untouched: no redirect is sent and nothing is written.
   */
  @Override
  public void sendAccessDeniedRedirect(HttpServletRequest req,
                                       HttpServletResponse res)
    throws IOException
  {

  }

  @Override
  public void sendLoginRedirect(HttpServletRequest req,
                                HttpServletResponse res)
    throws IOException
  {

  }

  @Override
  public boolean userHasEntitlement(Entitlement entitlement, Identifiable obj)
  {
    return true;
  }

  @Override
  public boolean userHasEntitlement(Entitlement entitlement)
  {
    return true;
  }
  
  public boolean userHasEntitlement(String entitlementUID)
  {
    return true;
  }

  @Override
  public boolean userHasAllEntitlements(String[] entitlementNames)
  {
    return true;
  }
  
  @Override
  public boolean userHasAnyEntitlements(String[] entitlementNames)
  {
    return true;
  }

  @Override
  public boolean userHasEntitlementInContext(String entitlementUid, Id targetContext)
  {
    return true;
  }
  
  /**
   * Passes the entitlement's uid to the String overload, which returns true. A null entitlement
   * throws a NullPointerException before that call.
   */
  public boolean userHasEntitlementInContext(Entitlement entitlement, Id targetContext)
  {
    return userHasEntitlementInContext(entitlement.getEntitlementUid(), targetContext);
  }
  
  @Override
  public void removeCodeSource(File file)
  {
  }

  /**
   * Unlike the boolean checks here, this grants nothing: callers that list courses by entitlement
   * get an empty set.
   */
  @Override
  public Set<Id> getCourseIdsWithEntitlement(Id userId, Entitlement entitlement)
  {
    return new HashSet<Id>();
  }

  @Override
  public boolean userHasEntitlement(Id userId, Id courseId, Entitlement entitlement)
  {

    return true;
  }

  /**
   * Returns true even for an empty array.
   */
  @Override
  public boolean userHasAnyEntitlementsInGroup(Id userId, Id groupId, String[] entitlements)
  {
    return true;
  }

  /**
   * Returns true even when no entitlements are passed, while the context-based implementation
   * returns false in that case.
   */
  @Override
  public boolean userHasAnyEntitlementInContext(Id contextId, String... entitlements)
  {
    return true;
  }

  /**
   * A new set built from the requested uids, so duplicates collapse. For example ("a", "a", "b")
   * gives {a, b}. A null array makes Arrays.asList throw a NullPointerException.
   */
  @Override
  public Set<String> getUserEntitlementsInContext(Id contextId, String... entitlements)
  {
    // Every entitlement asked for is granted here.
    return new HashSet<String>(Arrays.asList(entitlements));
  }
}
