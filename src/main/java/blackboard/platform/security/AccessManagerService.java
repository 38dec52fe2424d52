package blackboard.platform.security;

import blackboard.data.Identifiable;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.io.File;
import java.io.IOException;
import java.security.PermissionCollection;
import java.security.Provider;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Entitlement checks come in three forms: against the current context, against a context given as
 * an Identifiable or Id, and against an explicit user and course membership. The forms without a
 * context argument take it from the current context. The javadoc above warns against using the
 * single-String form to decide whether a user should have access, and points to the context or
 * membership forms instead. Besides the checks, the interface covers the login redirect, which
 * also kills the session, and runtime registration of code sources. That registration does not
 * persist across restarts, and registering the same location again replaces its permissions.
 */
public abstract interface AccessManagerService extends CorePlatformService, SingletonService
{
  /**
   * Returns true if user has the entitlement specified. The context object will be derived from the current context. If
   * your are not trying to find out if someone has access for the current context, then use userHasEntitlement(Entitlement,
   * Identifiable) method instead.
   * <p>
   * If you are trying to see if a User should have access to something do not use this method, use
   * userHasEntitlement(Entitlement, Identifiable) or userHasEntitlement(User, CourseMembership, Entitlement).
   * 
   * @param entitlement
   *          the String representation of the Entitlement
   * @return true if the User has the specified entitlement false otherwise
   */
  public abstract boolean userHasEntitlement(String entitlement);

  /**
   * Returns true if user has the entitlement specified. The context object will be derived from the current context.
   * 
   * @param entitlement
   *          the entitlement to check
   * @return true if the User has the specified entitlement false otherwise
   */
  public abstract boolean userHasEntitlement(Entitlement entitlement);

  /**
   * Returns true if user has the entitlement specified.
   * 
   * @param entitlement
   *          the entitlement to check
   * @param context
   *          the object implementing the Identifiable interface to use to derive the context of the entitlement check
   * @return true if the User has the specified entitlement false otherwise
   */
  public abstract boolean userHasEntitlement(Entitlement entitlement, Identifiable context);

  /**
   * Returns true if user has any of the entitlements specified in the list. The context object will be the current
   * context.
   * 
   * @param entitlementList
   *          String[] list of entitlement String representations
   * @return true if the user has any of the entitlements in the list.
   */
  public abstract boolean userHasAnyEntitlements(String[] entitlementList);

  /**
   * Returns true if user has all of the entitlements specified in the list. The context object will be the current
   * context.
   * 
   * @param entitlementList
   *          String[] list of entitlement String representations
   * @return true if the user has all of the entitlements in the list.
   */
  public abstract boolean userHasAllEntitlements(String[] entitlementList);

  /**
   * Returns true if the user has the entitlement if the user is the passed in membership. For example if you pass in a
   * membership that's a student, only entitlements for a student are checked. If you pass in a membership that says the
   * user is an instructor then only entitlements for an instructor are checked.
   * <p>
   * Entitlements for User will be checked regardless of the role in a course.
   * <p>
   * Never call this method from a portal. If you do need to force a Course Role, Organization Role, or User Entitlement
   * you probably shouldn't be in a portal.
   * 
   * @param user
   *          The user who needs to be checked for the entitlement
   * @param membership
   *          The role the user should be checked as have permission to take action
   * @param entitlement
   *          The entitlement being checked
   * @return true if the user has the entitlement in the membership passed in, false otherwise
   */
  public abstract boolean userHasEntitlement(User user, CourseMembership membership, Entitlement entitlement);

  /**
   * Checks one entitlement, given by its string representation, in the context identified by the
   * Id rather than in the current context.
   */
  public boolean userHasEntitlementInContext(String entitlement, Id context);

  /**
   * Same check as the string form, but taking the Entitlement itself.
   */
  public boolean userHasEntitlementInContext(Entitlement entitlement, Id context);

  /**
   * Given a context Id, this method will determine the entitlement context for you and check whether the user has any
   * of the entitlements you passed in.
   * 
   * @param contextId
   *          Id of the context in context you want to use. This must be FIRST parameter passed in.
   * @param entitlements
   *          List of entitlements you care about.
   * @return true if the user has any of the entitlements requested in the context given, false otherwise
   */
  public abstract boolean userHasAnyEntitlementInContext(Id contextId, String... entitlements);

  /**
   * Returns a Java set of Strings of the entitlements in the context of a Course or Organization
   * 
   * @param contextId
   *          ID for the context to check against
   * @param entitlements
   *          Array containing the entitlements you want to check
   * @return Set with Strings of the entitlements if any that the user has
   */
  public abstract Set<String> getUserEntitlementsInContext(Id contextId, String... entitlements);

  /**
   * Redirects to the login Page. The context object used to determine the context is determined by the last page
   * viewed.
   * <p>
   * Note this method will kill the session so all data will we gone. This is done because if we redirect to logon that
   * means that currently no one is logged in. It will also kill the session. This will help resolve session resuse
   * issues. Unless you really know what you are do, in a non-portlet program you probably want to redirect the user
   * back to the last page viewed which is probably the current page. Not using this method means that the session is
   * not killed.
   * 
   * @param request
   *          The HttpServletRequest object representing the current request
   * @param response
   *          The HttpServletResponse object representing the current response, must be non-null
   */
  public abstract void sendLoginRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException;

  /**
   * Whether the user holds the system role
   */
  public abstract boolean isUserInSystemRole(Id userId, User.SystemRole role) throws PersistenceException;

  /**
   * Whether the user of the request's context holds the system role
   */
  public abstract boolean isUserInSystemRole(HttpServletRequest req, User.SystemRole role) throws PersistenceException;

  /**
   * Whether the user of the request's context holds any of the system roles
   */
  public abstract boolean isUserInSystemRole(HttpServletRequest req, User.SystemRole[] roles) throws PersistenceException;

  /**
   * Whether the user holds the role in the course
   */
  public abstract boolean isUserInCourseRole(Id userId, Id courseId, CourseMembership.Role role) throws PersistenceException;

  /**
   * Whether the user of the request's context holds the role in the context's course
   */
  public abstract boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role role) throws PersistenceException;

  /**
   * Whether the user of the request's context holds any of the roles in the context's course
   */
  public abstract boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role[] roles) throws PersistenceException;

  /**
   * Redirects to the access denied page.
   */
  public abstract void sendAccessDeniedRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException;

  /**
   * Registers a new code source with the perimeter code so that it can be identified as a trusted location and be given
   * the proper permissions. In either a peer context or in the portal nothing should register any other code sources
   * with the container. Adding code sources might be needed in other environments, so that you can get the proper
   * permissions and behavior during development. Code sources registered in this way don't persist between restarts.
   * This can be called more than once for the same code source, with the most recently registered set of permissions
   * known as the current set.
   * 
   * @param location
   *          the location of the jar or directory containing the new code source
   * @param permissions
   *          The permissions to give the source
   * @throws IOException
   *           If the location given is not valid
   */
  public abstract void registerCodeSource(File location, PermissionCollection permissions) throws IOException;

  /**
   * Registers the new code source with the perimeter code so that it can be identified as no longer a trusted location.
   * This is usually used when the previous register was used to give a new source permissions for a certain period of time
   * 
   * @param location
   *          the location of the jar or directory containing the code source that is being removed
   */
  public abstract void removeCodeSource(File location);

  /**
   * @return the Provider configured by the perimeter code
   */
  public abstract Provider getConfiguredProvider();

  /**
   * This method returns the full list of course ids for which the given user has the supplied entitlement. If the user
   * does not have the entitlement in any course, then the set will be empty. This list <b>does not</b> currently take
   * into account the beginner role, meaning that the user may not be able to get into the course because of the <b>Can
   * See Guide</b> settings. Additionally, the user's availability within a course and whether he is otherwise
   * restricted from doing an operation is not checked. Both of these items should be considered in the context of the UI
   * if necessary.
   * 
   * @param userId
   *          ID of the user for whom to get the list
   * @param entitlement
   *          The entitlement to check for. This can be any entitlement, but generally this would be used with
   *          course-context entitlements.
   * @return the <code>Set</code> of course IDs
   */
  public abstract Set<Id> getCourseIdsWithEntitlement(Id userId, Entitlement entitlement);

  /**
   * @param userId
   *          ID of the user for whom to get the list
   * @param groupId
   *          ID of the group under which the membership list is to be checked
   * @param entitlements
   *          The entitlements to check for.
   * @return <code>true</code> if the user has one or more of the entitlements, <code>false</code> otherwise
   */
  public abstract boolean userHasAnyEntitlementsInGroup(Id userId, Id groupId, String[] entitlements);

  /**
   * @param userId
   *          ID of the user to check
   * @param contextId
   *          ID of the course under which the membership list is to be checked
   * @param entitlement
   *          The entitlement to check for.
   * @return <code>true</code> if user has the entitlement, <code>false</code> otherwise
   */
  public boolean userHasEntitlement(final Id userId, final Id contextId, final Entitlement entitlement);
}
