package blackboard.data.navigation;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.ToolSettingsManagerFactory;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;
import blackboard.util.resolver.Resolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Static availability and visibility checks for tools. Lookup failures are logged or ignored and
 * reported as false, never thrown to the caller.
 */
public class NavigationApplicationUtil
{
  /**
   * Determine whether the given system tool is 'visible' and 'enabled' for
   * use withn course/org content.
   *
   * @param applicationName
   * @return boolean flag indicating tool availability.
   */
  public static boolean isCourseAppSystemEnabled(String applicationName)
  {
    return isApplicationEnabled(applicationName, ToolSettings.Type.Course);
  }

  /**
   * Determine whether the given system tool is 'visible' and 'enabled' for
   * use withn course/org content.
   *
   * @param applicationName
   * @return boolean flag indicating tool availability.
   */
  public static boolean isOrgAppSystemEnabled(String applicationName)
  {
    return isApplicationEnabled(applicationName, ToolSettings.Type.Organization);
  }

  /**
   * Determine whether the given system tool is 'visible' and 'enabled'.
   *
   * @param applicationName
   * @return boolean flag indicating tool availability.
   */
  public static boolean isSysAppEnabled(String applicationName)
  {
    return isApplicationEnabled(applicationName, ToolSettings.Type.System);
  }

  /**
   * Check whether a given application is 'visible' and 'enabled'.
   * @param applicationName
   * @param type - an application type from ToolSettings's type enumeration.
   */
  private static boolean isApplicationEnabled(String applicationName, ToolSettings.Type type)
  {
    try
    {
      // An unknown application name surfaces as IllegalArgumentException and is treated as
      // disabled.
      return ToolSettingsManagerFactory.getInstance()
                                       .loadToolSettings(type, applicationName)
                                       .getToolEnabledSetting()
                                       .isAvailable();
    }
    catch(IllegalArgumentException e)
    {
      LogServiceFactory.getInstance().logDebug("Application - " + applicationName + " is not found", e);
      return false;
    }
    catch(ToolSettingsException e)
    {
      LogServiceFactory.getInstance().logDebug("Could not find application " + applicationName + " of type " + type.name(), e);
      return false;
    }
    catch(PersistenceException e)
    {
      // Only a persistence failure is logged at error level. Not-found cases stay at debug level.
      LogServiceFactory.getInstance().logError("Unexpected failure ", e);
      return false;
    }
  }

  /**
   * Determine whether a given System or Course/Org tool/appliction is
   * 'visible' and 'enabled' in the given course context.
   * @param applicationName
   * @param course Id
   * @return boolean flag indicating tool availability.
   */
  public static boolean isCourseAppEnabled(String applicationName, Id courseId)
  {
    try
    {
      // The same id may be an org, since isOrgAppEnabled delegates here.
      return ToolSettingsManagerFactory.getInstance()
          .loadCourseToolSettings(courseId, applicationName, CourseToolSettings.CourseToolType.Application)
          .getToolEnabledSetting()
          .isAvailable();
    }
    catch (IllegalArgumentException e)
    {
      //application is not found
      LogServiceFactory.getInstance().logDebug("Application - " + applicationName + " is not found", e);
      return false;
    }
    catch(ToolSettingsException e)
    {
      LogServiceFactory.getInstance().logDebug("Could not find course/org application " + applicationName , e);
      return false;
    }
    catch(KeyNotFoundException e)
    {
      //Could not find this application for the course/org.
      //The failure is only logged as an error if the course/org itself is active.
      try
      {
        // Row status is read from the raw attributes, and the error is logged only when that value
        // is 0. Any other status stays silent.
        Course c = CourseDbLoaderEx.Default.getInstance().loadByIdIgnoreRowStatus(courseId);
        if (c.getBbAttributes().getInteger("RowStatus").intValue() == 0)
        {
          LogServiceFactory.getInstance().logError("Unexpected exception", e);
        }
      }
      catch(Throwable t)
      {
        // Any failure of the status lookup still logs the original KeyNotFoundException, not t.
        // ThreadDeath is handed to ExceptionUtil first.
        ExceptionUtil.checkForThreadDeath(t);
        LogServiceFactory.getInstance().logError("Unexpected exception", e);
      }
      // Returns false whether or not anything was logged.
      return false;
     }
    catch(PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
      return false;
    }
  }

  /**
   * Determine whether a tool is enabled for the system (as an organization tool for an org, else
   * as a course tool) and in the given course/org.
   */
  public static boolean loadIsCourseToolAndSysAppEnabled(CourseNavigationApplicationType appType, Id courseId, Course.ServiceLevel serviceLevel)
  {
    String applicationName = appType.getApplicationString();
    boolean sysEnabled = (serviceLevel == Course.ServiceLevel.COMMUNITY) ? isOrgAppSystemEnabled(applicationName)
                                                                         : isCourseAppSystemEnabled(applicationName);
    return sysEnabled && isCourseAppEnabled(applicationName, courseId);
  }

  /**
   * Determine whether a tool is enabled as a course tool of the system and in the given course.
   */
  public static boolean loadIsCourseToolAndSysCourseAppEnabled(CourseNavigationApplicationType appType, Id courseId)
  {
    String applicationName = appType.getApplicationString();
    return isCourseAppSystemEnabled(applicationName) && isCourseAppEnabled(applicationName, courseId);
  }

  /**
   * Determine whether a given app is enabled in the given org.
   * @param applicationName
   * @param orgId
   */
  public static boolean isOrgAppEnabled(String applicationName, Id orgId)
  {
    // Orgs are stored as courses, so the course lookup applies unchanged.
    return isCourseAppEnabled(applicationName, orgId);
  }

  /**
   * Determine whether the given system tool is 'visible' within the current context.
   * @param application to check for visibility.
   * @return boolean flag indicating visibility.
   */
  public static boolean isVisibleToContext(String applicationName)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    // The context may lack a course or user; userHasAccess then returns false.
    return isCourseAppVisibleToUser(ctx.getCourse(), ctx.getUser(), ctx.getCourseMembership(), applicationName);
  }

  /**
   * Determine whether a given course/org application is visible in the given context,
   * for the given user.
   *
   * @param course, user, courseMembership
   * @param application applicationName
   * @return true if the application is visible
   *
   */
  public static boolean isCourseAppVisibleToUser(Course course, User user, CourseMembership cm, String applicationName)
  {
    return isCourseAppVisibleToUser(course, user, cm, applicationName, false);
  }

  /**
   * Determine whether a given course/org application is visible in the given context,
   * for the given user.
   *
   * @param course, user, courseMembership
   * @param application applicationName
   * @param indicator flag indiciating whether this is called from Groups.
   * @return true if the application is visible
   *
   */
  public static boolean isCourseAppVisibleToUser(Course course, User user, CourseMembership cm, String applicationName, boolean isGroupNavigationType)
  {
    // An empty name is rejected before any user or database checks.
    if (StringUtil.isEmpty(applicationName))
    {
      return false;
    }

    // first check if the user is allowed access
    if(!userHasAccess(course, user, cm))
    {
      return false;
    }
    if(isGroupNavigationType)
    {
      // Group tools are judged by NavigationApplication flags and the per-course row, not by
      // CourseToolSettings.
      return isGroupAppVisibleToUser(course, user, cm, applicationName);
    }
    else
    {
      return isCourseAppAvailableToUser(course, user, cm, applicationName);
    }
  }

  /**
   * Check whether the user has access to a course/org.
   * @param course
   * @param user
   * @param cm
   * @return true if the user is allowed access.
   */
  public static boolean userHasAccess(Course course, User user, CourseMembership cm)
  {
    // A missing course or user always denies access.
    if(null == course || null == user)
    {
      return false;
    }

    User.SystemRole userSystemRole = user.getSystemRole();
    boolean isObserver = ObserverUtil.isObserver(user);
    boolean isGuest = isGuest(userSystemRole, cm);
    // An observer is admitted if the course allows either observers or guests. A guest needs
    // guests allowed.
    if(isObserver && !course.getAllowObservers() && !course.getAllowGuests())
    {
      return false;
    }
    if(isGuest && !course.getAllowGuests())
    {
      return false;
    }

    return true;
  }

  /*
   * check if current user is guest
   */
  private static boolean isGuest(User.SystemRole userSystemRole, CourseMembership cm)
  {
    // With no membership, system role GUEST or USER counts as guest. With a membership, only the
    // course role decides.
    return ((cm == null) && (userSystemRole == User.SystemRole.GUEST || userSystemRole == User.SystemRole.USER)) ||
           ((cm != null) && (RoleUtil.isGuestRole(cm.getRole())));
  }

  /**
   * Determine whether a given course/org application is 'visible' and 'enabled' in the given course context.
   * If the app is specifically not available for the course/org or has a corresponding setting that overrides
   * the app setting, it is not available to the user.
   *
   * @param application applicationName
   * @param course, user, courseMembership
   * @return true if the application is visible
   *
   */
  public static boolean isCourseAppAvailableToUser(Course course, User user, CourseMembership cm, String applicationName)
  {
    try
    {
      if (StringUtil.isEmpty(applicationName))
      {
        return false;
      }
      // Course and user must be non-null. Only NullPointerException-free callers such as
      // isCourseAppVisibleToUser, which checks them first, are covered.
      User.SystemRole userSystemRole = user.getSystemRole();
      boolean isObserver = ObserverUtil.isObserver(user);
      boolean isGuest = isGuest(userSystemRole, cm);
      boolean isStudent = (cm != null) && (RoleUtil.isStudentRole(cm.getRole()));

      // After loading, an observer passes if either the observer or the guest setting is
      // available, mirroring userHasAccess.
      CourseToolSettings toolSettings = ToolSettingsManagerFactory.getInstance().loadCourseToolSettings(course.getId(), applicationName, CourseToolSettings.CourseToolType.Application);

      //Observer + Guest Settings.
      if (isObserver &&
          !toolSettings.getObserverAllowedSetting().isAvailable() &&
          !toolSettings.getGuestAllowedSetting().isAvailable())
      {
        return false;
      }

      if (isGuest && !toolSettings.getGuestAllowedSetting().isAvailable())
      {
        return false;
      }

      // Hidden tools are withheld only from students, observers and guests. Other roles still get
      // the tool if it is enabled.
      if ((isStudent || isObserver || isGuest) &&
          !toolSettings.isVisible())
      {
        return false;
      }

      // Passing all role checks still requires the tool itself to be enabled.
      return toolSettings.getToolEnabledSetting().isAvailable();
    }
    catch (IllegalArgumentException iae)
    {
      // application was not found in db
      return false;
    }
    catch (ToolSettingsException e1)
    {
      // the tool settings for the application could not be loaded
      return false;
    } catch (PersistenceException e2) {
      LogServiceFactory.getInstance().logError("Unexpected exception", e2);
      return false;
    }
  }

  /**
   * Checks to see if a Group tool is visible for a course/org.
   * @param course
   * @param user
   * @param cm
   * @param applicationName
   * @return
   */
  private static boolean isGroupAppVisibleToUser(Course course, User user, CourseMembership cm, String applicationName)
  {
    try {
      User.SystemRole userSystemRole = user.getSystemRole();
      boolean isObserver = ObserverUtil.isObserver(user);
      boolean isGuest = isGuest(userSystemRole, cm);
      boolean isStudent = (cm != null) && (RoleUtil.isStudentRole(cm.getRole()));

      // Define variables for each app property that needs to be checked
      boolean groupEnabled;
      boolean guestAccessEnabled;
      boolean observerAccessEnabled;

      // Now that the setup is done, begin checking everything.
      NavigationApplication navApp = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(applicationName);

      // Unknown applications and non-group tools are never visible as group tools.
      if(navApp == null || !navApp.isGroupTool())
      {
        return false;
      }

      // Course groups and org groups have separate flag sets, chosen by the course's organization
      // flag.
      if(!course.isOrganization())
      {
        groupEnabled = navApp.isCourseGroupEnabled();

        if(!groupEnabled)
        {
          return false;
        }

        observerAccessEnabled = navApp.isCourseGroupObserverAccessEnabled();
        guestAccessEnabled = navApp.isCourseGroupGuestAccessEnabled();

        // Same observer-or-guest rule as userHasAccess, applied to the course group flags.
        if(isObserver && !observerAccessEnabled && !guestAccessEnabled)
        {
          return false;
        }

        if(isGuest && !guestAccessEnabled)
        {
          return false;
        }

      }
      else
      {
        groupEnabled = navApp.isOrgGroupEnabled();

        if(!groupEnabled)
        {
          return false;
        }

        observerAccessEnabled = navApp.isOrgGroupObserverAccessEnabled();
        guestAccessEnabled = navApp.isOrgGroupGuestAccessEnabled();

        // Same observer-or-guest rule, applied to the org group flags.
        if(isObserver && !observerAccessEnabled && !guestAccessEnabled)
        {
          return false;
        }

        if(isGuest && !guestAccessEnabled)
        {
          return false;
        }
      }

      // The per-course row is optional. When present, it can only narrow the result reached so
      // far.
      CourseNavigationApplication courseApplication = CourseNavigationApplicationDbLoader.Default.getInstance().
          loadByCourseIdAndApplication(course.getId(), navApp.getApplication());

      if(null == courseApplication)
      {
        /*
         * Course/org app does not exist for this course/org, so we don't need to check those properties.
         * The above conditions should hold so we return true.
         */
        return true;
      }

      if(isObserver && !courseApplication.getAllowObservers() && !courseApplication.getAllowGuests())
      {
        return false;
      }

      if(isGuest && !courseApplication.getAllowGuests())
      {
        return false;
      }

      // Same visibility rule as for non-group tools: only students, observers and guests are
      // affected.
      if (((isStudent || isObserver || isGuest) && !courseApplication.getIsVisible()))
      {
        return false;
      }

      // The final result is the per-course enabled flag.
      return courseApplication.getIsEnabled();
    }
    catch (PersistenceException e2) {
      LogServiceFactory.getInstance().logError("Unexpected exception", e2);
      return false;
    }
  }

  /**
   * Determine whether a given context has 'guest' level of access.
   * @param context
   * @param applicationName
   * @param isGroupNavigationType - indicates whether this is called from Groups.
   * @return True if the context is guest, or an observer with guest access (pseudo guest).
   */
  public static boolean isCurrentUserAGuestInContext(Context ctx, String applicationName, boolean isGroupNavigationType)
  {
    boolean isPseudoGuest = false;
    // Beyond this check, ctx must carry a course and a user, since neither is null-checked below.
    if (ctx == null || StringUtil.isEmpty(applicationName))
    {
      return false;
    }

    Course course = ctx.getCourse();
    User user = ctx.getUser();

    try {
      // If loading fails, isPseudoGuest stays false, but the true-guest check below still runs.
      CourseToolSettings toolSettings = ToolSettingsManagerFactory.getInstance().loadCourseToolSettings(course.getId(), applicationName, CourseToolSettings.CourseToolType.Application);

      boolean isObserver = ObserverUtil.isObserver(user);

      //logic built on top of permitGuest
      if (isObserver && course.getAllowGuests())
      {
        if (isGroupNavigationType)
        {
          NavigationApplication app = toolSettings.getApplication();

          // For group navigation, the application's group guest flag for course or org decides,
          // not the course tool setting.
          isPseudoGuest = !course.isOrganization() ? app.isCourseGroupGuestAccessEnabled() : app.isOrgGroupGuestAccessEnabled();
        }
        else
        {
          isPseudoGuest = toolSettings.getGuestAllowedSetting().isAvailable();
        }
      }
    }
    catch(ToolSettingsException e){}
    catch(PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Failed to load tool settings", e);
    }

    CourseMembership cm = ctx.getCourseMembership();
    User.SystemRole userSystemRole = user.getSystemRole();
    // Same rule as isGuest. A true guest is reported regardless of tool settings or load failures.
    if (((cm == null) && (userSystemRole == User.SystemRole.GUEST || userSystemRole == User.SystemRole.USER)) ||
         ((cm != null) && (RoleUtil.isGuestRole(cm.getRole()))))
    {
      isPseudoGuest = true;
    }

    return isPseudoGuest;
  }

  /**
   * Checks that the tool is enabled on the course and throws an {@link Exception} if it is not.
   * @param applicationName
   * @param course The course
   */
  public static void assertCourseAppEnabled(String applicationName, Course course) throws Exception
  {
    // Course must be non-null. Any unavailability, including lookup failures reported as false by
    // isCourseAppEnabled, throws.
    if(!NavigationApplicationUtil.isCourseAppEnabled(applicationName, course.getId()))
    {
      throw new Exception("Tool is unavailable.");
    }
  }

  /**
   * Returns the resolved link of the navigation item of the given application for a given view.
   *
   * @param applicationName
   * @param isReadOnly
   * @return String
   */
  public static String loadNavigationItemByApplicationNameAndViewType(String applicationName, boolean isReadOnly) throws KeyNotFoundException, PersistenceException
  {
    // The editable view uses the CP_ENTRY item, and the read-only view uses COURSE_ENTRY.
    NavigationItem.ComponentType type = NavigationItem.ComponentType.CP_ENTRY;
    if (isReadOnly)
    {
      type = NavigationItem.ComponentType.COURSE_ENTRY;
    }
    NavigationItem navItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(applicationName, type, null);
    Resolver resolver = Resolver.getDefaultResolver();
    String link = resolver.resolve(navItem.getHref());
    return link;
  }

  /**
   * Return a new settings list with settings with the appropriate filter applied
   * @param settingsList
   * @param filter
   * @param includeContentHandlers
   * @return
   */
  public static List<CourseToolSettings> applyFilter(List<CourseToolSettings> settingsList, NavigationApplicationDbLoader.Filter filter, boolean includeContentHandlers)
  {
    // ALL returns the given list itself, not a copy. Other filters build a new list in the
    // original order.
    if(NavigationApplicationDbLoader.Filter.ALL == filter)
    {
      return settingsList;
    }
    List<CourseToolSettings> result = new ArrayList<CourseToolSettings>();
    for(CourseToolSettings settings : settingsList)
    {
      if(matchFilter(settings.getApplication(), filter, includeContentHandlers))
      {
        result.add(settings);
      }
    }
    return result;
  }

  /**
   * Check application to see if it matches the filter
   * @param application
   * @param filter
   * @return
   */
  private static boolean matchFilter(NavigationApplication application, NavigationApplicationDbLoader.Filter filter, boolean includeContentHandlers)
  {
    if(null == application)
    {
      // Settings without an application are kept only when includeContentHandlers is set, for
      // every filter except ALL.
      return includeContentHandlers;
    }
    // An application with both ids valid matches both PLUGIN and PROXYTOOL, and never BB.
    boolean isPlugIn = Id.isValidPkId(application.getPlugInId());
    boolean isProxyTool = Id.isValidPkId(application.getProxyToolId());
    switch(filter)
    {
      case ALL:
        return true;
      case BB:
        return ((!isPlugIn) && (!isProxyTool));
      case PLUGIN:
        return isPlugIn;
      case PROXYTOOL:
        return isProxyTool;
    }
    // Reached only by filter values not listed above, which match nothing.
    return false;
  }
}
