package blackboard.platform.security.impl;

import blackboard.base.InitializationException;
import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.Entitled;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.GroupRole;
import blackboard.platform.security.SecurityContext;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.authentication.HttpAuthConfig;
import blackboard.platform.security.authentication.HttpAuthManager;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Manages the session, system, security, and entitlement mapping of the application. For authorization
 * decisions (ie: whether to grant or deny access to a resource), this class is authoritative. This class also provides
 * code level access control through the installed policy.
 */

public class AccessManagerServiceImpl extends BaseAccessManagerServiceImpl
{

  /**
   * Key under which the user's domain admin roles are cached in the request context, so repeated
   * checks on one context load them once.
   */
  private final static String USER_ROLES = "userRoles";

  /**
   * The base init must run first: it sets up the log used by the authentication init that follows.
   */
  @Override
  public void serviceInit(ConfigurationService config)
    throws InitializationException
  {
    super.serviceInit(config);
    doAuthenticationInit(config);
  }

  /**
   * Initializes the HTTP auth configuration before the auth manager, which works from that
   * configuration.
   */
  void doAuthenticationInit(ConfigurationService config)
    throws InitializationException
  {
    _log.logDebug(this.getClass().getName() +
      " executing doAuthenticationInit");

    HttpAuthConfig.init(config);
    HttpAuthManager.init(config);
  }

  /**
   * Check if a user is a specific SystemRole
   *
   * @return <code>boolean</code> whether this user is the particular
   *         specified role or not.
   */
  @Deprecated
  public boolean isUserInSystemRole(Id userId,
                                    User.SystemRole role)
    throws PersistenceException
  {
    // An unset or null id cannot match any role, so no load is attempted.
    if (userId == null || !userId.isSet())
    {
      return false;
    }

    UserDbLoader uLoader = (UserDbLoader)PersistenceServiceFactory.getInstance()
      .getDbPersistenceManager().getLoader("UserDbLoader");
    // A user that does not exist surfaces as a persistence exception from the loader rather than
    // as false.
    User user = uLoader.loadById(userId);

    return role == user.getSystemRole();
  }

  /**
   * Check if a user is a specific SystemRole
   *
   * @return <code>boolean</code> whether this user is the particular
   *         specified role or not.
   */
  @Deprecated
  public boolean isUserInSystemRole(User user,
                                    User.SystemRole role)
  {
    if (user != null)
    {
      return role == user.getSystemRole();
    }
    return false;
  }

  @Deprecated
  public boolean isUserInSystemRole(HttpServletRequest req,
                                    User.SystemRole role)
  {
    // Wraps the single role in an array so both overloads share one check.
    User.SystemRole roles[] =
      {
      role};
    return isUserInSystemRole(req, roles);
  }

  @Deprecated
  public boolean isUserInSystemRole(HttpServletRequest req,
                                    User.SystemRole[] roles)
  {
    ContextManager ctxMgr = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      // The context is bound from the request here and always released in the finally block, even
      // when no user is present or an error occurs.
      ctxMgr.setContext(req);
      Context ctx = ctxMgr.getContext();

      if (!ctx.hasUserContext())
      {
        return false;
      }
      User user = ctx.getUser();

      boolean val = false;
      if (user != null)
      {
        for (int i = 0; i < roles.length; i++)
        {
          // True if the user's system role equals any role in the array; an empty array yields
          // false.
          val = val || (roles[i] == user.getSystemRole());
        }
      }

      return val;
    }
    catch (Exception e)
    {
      // Any failure while resolving the context counts as "not in role", so errors deny rather
      // than grant.
      _log.logError("Could not determine system role.", e);
      return false;
    }
    finally
    {
      if (ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }
  }

  /**
   * Given a user and course, return true if the user's role is of the
   * specified role in that course
   *
   * @return <code>boolean</code> whether this user is in that specific
   *         role in the course.
   */
  @Deprecated
  public boolean isUserInCourseRole(Id userId, Id courseId, CourseMembership.Role role)
    throws PersistenceException
  {
    if (userId == null || courseId == null || !userId.isSet()
      || !courseId.isSet())
    {
      return false;
    }

    CourseMembershipDbLoader mLoader = (CourseMembershipDbLoader)PersistenceServiceFactory.getInstance()
      .getDbPersistenceManager().getLoader("CourseMembershipDbLoader");
    CourseMembership member;
    try
    {
      // No membership for this user in this course means the user holds no role there.
      member = mLoader.loadByCourseAndUserId(courseId, userId);
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }

    return role == member.getRole();
  }

  @Deprecated
  public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role[] roles)
  {

    ContextManager ctxMgr = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      ctxMgr.setContext(req);
      Context ctx = ctxMgr.getContext();

      if (!ctx.hasUserContext())
      {
        return false;
      }
      CourseMembership member = ctx.getCourseMembership();
      // Without a course membership in the context, such as outside a course, no course role can
      // match.
      if (member == null)
      {
        return false;
      }

      boolean val = false;
      for (int i = 0; i < roles.length; i++)
      {
        val = val || (roles[i] == member.getRole());
      }

      return val;
    }
    catch (Exception e)
    {
      // Errors deny access; unlike the system role check, they are printed rather than logged.
      e.printStackTrace();
      return false;
    }
    finally
    {
      if (ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }
  }

  @Deprecated
  public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role role)
  {
    CourseMembership.Role roles[] =
    {
      role};
    return isUserInCourseRole(req, roles);
  }

  @Deprecated
  public void sendLoginRedirect(HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
    try
    {
      HttpAuthManager.sendLoginRedirect(req, res);
    }
    catch (Exception e)
    {
      // Only the message is kept; the original exception is not attached as the cause.
      throw new IOException(e.getMessage());
    }
  }

  @Deprecated
  public void sendAccessDeniedRedirect(HttpServletRequest req,
                                       HttpServletResponse res)
    throws IOException
  {
    try
    {
      HttpAuthManager.sendAccessDeniedRedirect(req, res);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Check if the current user has the given entitlement, using the entitlements of the current context.
   */
  public boolean userHasEntitlement(Entitlement entitlement)
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    Context context = cm.getContext();

    // Reads the current context without binding it from a request, so it relies on a context
    // already being set for this thread.
    return context.getEntitlements().has(entitlement);
  }

  public boolean userHasEntitlement(String entitlementUID)
  {
    return userHasEntitlement(new Entitlement(entitlementUID));
  }

  /**
   * Check if the current user has the given entitlement, within the provided domain object.
   * Special case: if the target is a course or a group, the user's own role in it is checked as well.
   *
   * Logic: Get the user's roles that are effective for the 'target' domain object and check if any of
   * them has the given entitlement.
   */
  public boolean userHasEntitlement(Entitlement entitlement, Identifiable obj)
  {
    boolean access = false;

    try
    {
      /**
       * Get the current context:
       */
      Context context = ContextManagerFactory.getInstance().getContext();
      /**
       * Now, attempt to find the correct mapping.
       */
      DomainManager dm = DomainManagerFactory.getInstance();
      /**
       * Get all of the user's roles:
       */
      List<DomainAdmin> adminRoles = getDomainAdmins(context);
      /**
       * Get the effective roles that "attach" to the object.
       */
      List<SystemRole> roles = dm.getEffectiveRoles(adminRoles, obj);
      /**
       * Now iterate through everything:
       */
      for (SystemRole role : roles)
      {
        /**
         * If the role has the entitlement, then stop:
         */
        if (role.getEntitlements().has(entitlement))
        {
          access = true;
          break;
        }
      } // for( SystemRole role : roles )

      /**
       * If we still are unable to determine access, check to see if we can treat the objects as a course or group and can find
       * an explicit role:
       */
      if (!access && obj instanceof Course)
      {
        /**
         * Grab role if it exists:
         */
        Entitled role = getCourseRole(((Course) obj).getId(), context.getUserId());
        /**
         * Found it?
         */
        if (role.getEntitlements().has(entitlement))
        {
          access = true;
        }
      } // if( !access && obj instanceof Course )
      /**
       * Group membership?
       */
      if (!access && obj instanceof Group)
      {

        /**
         * Grab role if it exists:
         */
        Entitled role = getGroupRole(((Group) obj).getId(), context.getUserId());
        /**
         * Found it?
         */
        if (role.getEntitlements().has(entitlement))
        {
          access = true;
        }
      }
    } // try
    catch (Exception e)
    {
      // Any failure, including a missing role, denies access.
      access = false;
    }

    return access;
  }

  /**
   * Check if the entitlements of the current context contain any of the given entitlements.
   * 
   * @return true if the user is entitled (somehow) to -any- of the entilements in the list.
   */
  public boolean userHasAnyEntitlements(String[] entitlementNames)
  {
    // The list is built outside the try, so a failure while building it propagates instead of
    // returning false.
    Entitlements entitlements = new EntitlementList(entitlementNames);
    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      return context.getEntitlements().hasAny(entitlements);
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Check if the entitlements of the current context contain all of the given entitlements.
   * 
   * @return true if the user is entitled (somehow) to all of the entilements in the list.
   */
  public boolean userHasAllEntitlements(String[] entitlementNames)
  {
    Entitlements entitlements = new EntitlementList(entitlementNames);
    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      // An empty list passes whatever hasAll returns for it; that result is not decided here.
      return context.getEntitlements().hasAll(entitlements);
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Does the current user have the given entitlement in the given context. In this method, the context Id is typically passed by a
   * module and it determines whether the user has the entitlement within the module. It has to perform a few more steps to
   * determine whether the user is entitled within the context:
   * <ol>
   * <li>Does the user have a security context whose context id matches the targetContext, and does it contain the entitlement?</li>
   * <li>If not, then does one of the user's domain roles contain the entitlement?</li>
   * </ol>
   */
  public boolean userHasEntitlementInContext(String entitlementUid, Id targetContext)
  {
    boolean entitled = false;
    Context context = ContextManagerFactory.getInstance().getContext();
    Entitlement entitlement = new Entitlement(entitlementUid);
    // go through all of the security contexts looking for one whose context id matches the target
    // context
    for (SecurityContext secContext : context.getSecurityContexts())
    {
      // Only security contexts whose id equals the target are considered; a null context id here
      // would throw.
      if (!secContext.getContextId().equals(targetContext))
        continue;
      // if the right context has been found then we can stop looking if this context has the
      // entitlement
      entitled = secContext.getEntitlements().has(entitlement);
      // Several contexts may share the target id, so the search continues until one grants the
      // entitlement.
      if (entitled)
        break;
    }
    // if the entitlement was not found in any of the security contexts then fall back to the
    // user's domain roles
    if (!entitled)
    {
      // Falls back to the default domain roles even when a matching security context was found but
      // lacked the entitlement.
      entitled = domainRolesHaveEntitlement(context.getUser(), entitlement);
    }

    return entitled;
  }

  /**
   * Whether the current user has any of the entitlements in the given context, each checked as
   * {@link #userHasEntitlementInContext(String, Id)} does.
   */
  @Override
  public boolean userHasAnyEntitlementInContext(Id contextId, String... entitlements)
  {
    for (String entitlementUid : entitlements)
    {
      if (userHasEntitlementInContext(entitlementUid, contextId))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The given entitlements that the current user has in the given context, each checked as
   * {@link #userHasEntitlementInContext(String, Id)} does.
   */
  @Override
  public Set<String> getUserEntitlementsInContext(Id contextId, String... entitlements)
  {
    Set<String> result = new HashSet<String>();
    for (String entitlementUid : entitlements)
    {
      if (userHasEntitlementInContext(entitlementUid, contextId))
      {
        result.add(entitlementUid);
      }
    }
    return result;
  }

  /**
   * Same as {@link #userHasEntitlementInContext(String, Id)} with the entitlement's uid.
   */
  public boolean userHasEntitlementInContext(Entitlement entitlement, Id targetContext)
  {
    return userHasEntitlementInContext(entitlement.getEntitlementUid(), targetContext);
  }

  /**
   * Registers the given directory or jar path with the given permission set, if a policy is installed.
   * 
   * @see blackboard.platform.security.AccessManagerService#registerCodeSource(java.io.File, java.security.PermissionCollection)
   */
  public void registerCodeSource(File file, PermissionCollection perms)
  {
    if (_policy != null)
    {
      CodeSource codeSource;
      try
      {
        codeSource = getCodeSource(file);
        _policy.addCodeSource(codeSource, perms);
      }
      catch (IOException ioe)
      {
        // The policy stays unchanged for this path if the URL cannot be built; only a message is
        // logged.
        _log.logError(_bundle.getString("code.source.register.failure"));
      }
    }
  }

  /**
   * For consistent behavior, this helper method converts directory paths into URLs with the file + "/-" codebase. This tells the
   * system to apply the permission to the file and all nested files.
   * 
   * @param file
   *          A directory File object or the File object that references a jar file
   * @return The CodeSource that represents the given directory
   * @throws MalformedURLException
   */
  private CodeSource getCodeSource(File file) throws MalformedURLException
  {
    CodeSource codeSource;
    File codeBase;
    if (file.isDirectory())
    {
      // A trailing "-" in a policy codebase covers the directory and every file and subdirectory
      // below it; for example /plugins/x becomes /plugins/x/-.
      codeBase = new File(file, "-");
    }
    else
    {
      codeBase = file;
    }

    URL url = FileUtil.toURL(codeBase);
    // No certificates: permissions are granted by location alone.
    codeSource = new CodeSource(url, (Certificate[]) null);
    return codeSource;
  }

  public void removeCodeSource(File file)
  {
    if (_policy != null)
    {
      try
      {
        CodeSource codeSource = getCodeSource(file);
        // Uses the same conversion as registration so the removed code source matches the
        // registered one.
        _policy.removeCodeSource(codeSource);
      }
      catch (Exception ignore)
      {
        _log.logError("Ignoring error removing codeSource " + file, ignore);
      }
    }
  }

  /**
   * Checks whether the given user has the given entitlement, first through their role in the given course and then
   * through their domain roles. For observers, the entitlement is only granted if an observed user also has it.
   */
  public boolean userHasEntitlement(Id userId, Id courseId, Entitlement entitlement)
  {
    boolean entitlementFound = false;
    if (userId != null && userId.isSet() && entitlement != null)
    {
      /**
       * Start at the course level: check the role-level entitlements directly as
       * they are specific to the course
       */
      try
      {
        // The course step runs only for a set course id; otherwise only domain roles decide.
        if (null != courseId && courseId.isSet())
        {
          CourseMembership.Role courseRole = getCourseRole(courseId, userId);
          if (null != courseRole)
          {
            entitlementFound = courseRole.getEntitlements().has(entitlement);
          }
        }
      }
      catch (Exception e)
      {
        // A failed course lookup is not final: the domain role check below still runs.
        entitlementFound = false;
      }
      /**
       * Now check the user's domain roles IF we don't yet have the entitlement.
       */
      if (!entitlementFound)
      {
        try
        {
          User user = getUser(userId);

          if (user != null)
          {
            entitlementFound = domainRolesHaveEntitlement(user, entitlement);

            /* Handle security concerns for logged in parent-observer accounts */
            if (user.getSystemRole() == User.SystemRole.OBSERVER)
            {
              // An observer keeps a domain-role grant only if an observed student also has the
              // entitlement in a course.
              entitlementFound = entitlementFound && observedUserHasEntitlement(user.getId(), entitlement);
            }
          }
        }
        catch (Exception e)
        {
          entitlementFound = false;
        }
      }

    }

    return entitlementFound;
  }

  @Override
  public boolean userHasEntitlement(User user, CourseMembership courseMembership, Entitlement entitlement)
  {
    boolean entitlementFound = false;
    if (user != null && user.getId().isSet() && null != entitlement)
    {
      if(courseMembership != null)
      {
        // The membership's role is checked directly without reloading it from persistence.
        entitlementFound = courseMembership.getRole().getEntitlements().has(entitlement);
      }

      if (!entitlementFound)
      {
        entitlementFound = domainRolesHaveEntitlement(user, entitlement);
      }

      /* Handle security concerns for logged in parent-observer accounts */
      if (user.getSystemRole() == User.SystemRole.OBSERVER)
      {
        entitlementFound = entitlementFound && observedUserHasEntitlement(user.getId(), entitlement);
      }

      return entitlementFound;

    }
    return false;

  }

  /**
   * Returns whether a user has an entitlement tied to one of their domain roles.
   * 
   * @param user
   *          user to get entitlements for
   * @param entitlement
   *          entitlement to compare against
   * @return whether the user has the entitlement for any of their domain roles
   * 
   */
  private boolean domainRolesHaveEntitlement(User user, Entitlement entitlement)
  {
    boolean entitled = false;
    try
    {
      // Stops at the first default domain role that has the entitlement.
      for (SystemRole sr : DomainManagerFactory.getInstance().getDefaultDomainRolesForUser(user.getUserName()))
      {
        entitled = sr.getEntitlements().has(entitlement);
        if (entitled)
          break;
      }
    }
    catch (PersistenceException ignoreException)
    {
    }

    return entitled;
  }

  /**
   * Check if the first student observed by this observer that has course enrollments has this entitlement in any of
   * their courses. This method is meant for logged in observers who will not hold an observee's entitlements.
   * 
   * @param observerId
   *          the user to check
   * @param entitlement
   *          checks if this entitlement
   * @return true if the observed student has this entitlement in any of their courses
   * 
   */
  private boolean observedUserHasEntitlement(Id observerId, Entitlement entitlement)
  {
    try
    {
      boolean entitlementFound = false;
      List<User> observedUsers = UserDbLoader.Default.getInstance().loadObservedByObserverId(observerId);

      Iterator<User> i = observedUsers.iterator();

      User selectedUser = null;
      boolean userFound = false;
      List<CourseMembership> courseMembershipList = null;

      /* Find the first observed student with a course enrollment */
      while (!userFound && i.hasNext())
      {
        selectedUser = i.next();
        courseMembershipList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(selectedUser.getId());
        userFound = null != courseMembershipList && !courseMembershipList.isEmpty();
      }

      /* Determine if the user has this entitlement in any of their enrolled courses */
      if (userFound)
      {
        Iterator<CourseMembership> i2 = courseMembershipList.iterator();
        CourseMembership courseMembership;
        while (!entitlementFound && i2.hasNext())
        {
          courseMembership = i2.next();
          // Calls the id-based check for the student, who is not an observer, so this does not
          // recurse back into the observer rule for that student.
          entitlementFound = userHasEntitlement(selectedUser.getId(), courseMembership.getCourseId(), entitlement);
        }
      }
      return entitlementFound;
    }
    catch (KeyNotFoundException ke)
    {
      // A missing observer or student denies the entitlement.
      return false;
    }
    catch (PersistenceException pe)
    {
      return false;
    }
  }

  /**
   * Get all {@link DomainAdmin}s for the current context, caching them in the context.
   */
  private List<DomainAdmin> getDomainAdmins(Context context) throws PersistenceException
  {
    /**
     * Get the roles from context:
     */
    List<DomainAdmin> adminRoles = (List<DomainAdmin>) context.getAttribute(USER_ROLES);
    /**
     * Roles exist?
     */
    if (null == adminRoles)
    {
      // Loaded on first use and stored in the context; later changes to the user's roles are not
      // seen through this context.
      adminRoles = getDomainAdmins(context.getUser());
      context.setAttribute(USER_ROLES, adminRoles);
    }

    return adminRoles;
  }

  /**
   * Get all {@link DomainAdmin}s for the given user.
   */
  private List<DomainAdmin> getDomainAdmins(User user) throws PersistenceException
  {
    /**
     * Grab from persistence:
     */
    List<DomainAdmin> adminRoles = DomainManagerFactory.getInstance().getUserDomainAdmins(user.getId());

    return adminRoles;
  }

  /**
   * Get the personal course role with the given user id and course id.
   * @param courseId
   * @param userId
   * @return the personal course role.
   */
  private CourseMembership.Role getCourseRole(Id courseId, Id userId)
  {
    CourseMembership.Role courseRole = null;
    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      /**
       * Get the current course membership from context:
       */
      CourseMembership courseMembership = context.getCourseMembership();
      /**
       * Ok?
       */
      if (null == courseMembership || !(courseId.equals(courseMembership.getCourseId()) && userId.equals(courseMembership.getUserId())))
      {
        /**
         * Grab from persistence:
         */
        courseMembership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
      }
      /**
       * Get its role:
       */
      courseRole = courseMembership.getRole();
    }
    catch (Exception e)
    {
      // ignore
    }

    return courseRole;
  }

  /**
   * Whether the user's role in the group holds any of the given entitlements. Without a group
   * role the user holds none.
   */
  @Override
  public boolean userHasAnyEntitlementsInGroup(Id userId, Id groupId, String[] entitlements)
  {
    GroupRole groupRole = getGroupRole(groupId, userId);
    if (null == groupRole)
    {
      return false;
    }
    return groupRole.getEntitlements().hasAny(new EntitlementList(entitlements));
  }

  /**
   * Get the personal group role with the given user id and group id.
   * @param groupId
   * @param userId
   * @return the personal group role.
   */
  private GroupRole getGroupRole(Id groupId, Id userId)
  {
    GroupRole groupRole = null;
    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      /**
       * Get the current group membership from context:
       */
      GroupMembership groupMembership = context.getGroupMembership();
      /**
       * use to check course/group privilege.
       */
      CourseMembership courseMembership = context.getCourseMembership();
      /**
       * Ok?
       */
      if (null == groupMembership || null == courseMembership
        || !(groupId.equals(groupMembership.getGroupId()) && userId.equals(courseMembership.getUserId())))
      {
        /**
         * Grab from persistence:
         */
        groupMembership = GroupMembershipDbLoader.Default.getInstance().loadByGroupAndUserId(groupId, userId);
      }
      /**
       * Get its role:
       */
      groupRole = groupMembership.getRole();

    }
    catch (Exception e)
    {
      // ignore
    }

    return groupRole;
  }

  private User getUser(Id userId)
  {
    User user = null;
    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      /**
       * Get the current user from context:
       */
      user = context.getUser();
      /**
       * Ok?
       */
      if (null == user || !user.getId().equals(userId))
      {
        /**
         * Grab from persistence:
         */
        user = UserDbLoader.Default.getInstance().loadById(userId);
      }
    }
    catch (Exception e)
    {
      // ignore
    }

    return user;
  }


  /**
   * Returns the ids of the courses in which the given user's course role has the given entitlement.
   * Entitlements granted through other roles are not taken into account.
   */
  @Override
  public Set<Id> getCourseIdsWithEntitlement(Id userId, Entitlement entitlement)
  {
    Set<Id> courseIds = new HashSet<Id>();
    if (userId != null && userId.getIsSet() && entitlement != null)
    {
      try
      {
       // Only the course role of each membership counts; domain and observer rules are not applied
       // here.
       List<CourseMembership> members = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId, null, false, true);
        if (members != null && members.size() > 0) 
        {
          for(CourseMembership member : members)
          {
            CourseMembership.Role courseRole = member.getRole();
            if (courseRole.getEntitlements().has(entitlement)) 
            {
              courseIds.add(member.getCourseId());
            }
          }
        }             
      }
      catch (Exception e)
      {
        // Errors are logged as warnings and whatever ids were gathered so far are returned.
        final LogService log = LogServiceFactory.getInstance();
        log.log(
            "Error in loading the list of courses with entitlement: " + entitlement.getEntitlementUid() + ", and exception message: "
                + e.getMessage(), LogService.Verbosity.WARNING);
      }
    }
    // Always returns a set, empty when the inputs are missing or nothing matched.
    return courseIds;
  }
}
