package blackboard.platform.integration.launch;

import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.exchange.CourseXO;
import blackboard.platform.integration.exchange.ExchangeObject;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.provider.NavigationProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class LaunchHandler
{
  /**
   * Enumerates the types of information that can be used to derive LaunchUrl.
   */
  public enum Type
  {
        /**
         * Each constant carries the data type of the id it expects: a course, a user, or an LMS
         * integration.
         */
        Course(blackboard.data.course.Course.DATA_TYPE), UserAdminAdd(LmsIntegration.DATA_TYPE),
        UserAdminModify(User.DATA_TYPE), UserAdminPasswordChange(User.DATA_TYPE),
        UserAdminCourseEnrollment(blackboard.data.course.Course.DATA_TYPE),
        CourseAdminProperties(blackboard.data.course.Course.DATA_TYPE), CourseAdminAdd(LmsIntegration.DATA_TYPE),
        CourseAdminEnrollment(blackboard.data.course.Course.DATA_TYPE), PersonalInfo(User.DATA_TYPE),
        PersonalInfoPasswordChange(User.DATA_TYPE), StudentCoursesView(blackboard.data.course.Course.DATA_TYPE),
        Portfolio(LmsIntegration.DATA_TYPE), Url(LmsIntegration.DATA_TYPE);

    private Type(DataType dataType)
    {
      _dataType = dataType;
    }

    /**
     * Build the external representation of this object.
     *
     * @return A string suitable for external representation.
     */
    public String toExternalString()
    {
      return (name());
    }

    /**
     * Get the data type associated with this type.
     *
     * @return A blackboard data type.
     */
    public DataType getDataType()
    {
      return (_dataType);
    }

    /**
     * Given the external representation of this class, create an internal one.
     *
     * @param str
     *          Object created by {@link #toExternalString}.
     * @return New instance of {@link Type}.
     */
    public static final Type fromExternalString(String str)
    {
      // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
      // null.
      return (Type.valueOf(str));
    }

    /**
     * Get type associated with an exchange object.
     *
     * @param xo
     *          An exchange object.
     * @return The internal type of {@code xo}.
     * @throws IntegrationException
     *           If no such mapping exists.
     */
    public static final Type fromXO(ExchangeObject xo) throws IntegrationException
    {
      // Only course exchange objects map to a type; any other object, including null, raises
      // IntegrationException.
      if (xo instanceof CourseXO)
      {
        return (Course);
      }

      throw new IntegrationException("Unrecognized object");
    }

    private DataType _dataType = null;
  }

  /**
   * Create a new instance of this class.
   *
   * @param type
   *          What kind of information are we using to initialize this object?
   * @param id
   *          Primary key for this type.
   * @param returnUrl
   *          URL to use to return once action has completed.
   * @throws IntegrationException
   *           If some processing fails.
   */
  public LaunchHandler(Type type, Id id, String returnUrl) throws IntegrationException
  {
    // Each branch sets the launch and return URLs; branches that take the id as an integration
    // store it before their init call because those init methods read _integrationId.
    switch (type)
    {
      case Course:
        initForCourseType(id, returnUrl);
        break;

      case UserAdminModify:
        initForUserAdminModifyType(id, returnUrl);
        break;

      case UserAdminAdd:
        _integrationId = id;
        initForUserAdminAddType();
        break;

      case UserAdminPasswordChange:
        initForAdminPasswordChangeType(id, returnUrl);
        break;

      case UserAdminCourseEnrollment:
        initForUserAdminCourseEnrollmentType(id);
        break;

      case CourseAdminAdd:
        _integrationId = id;
        initForCourseAdminAddType();
        break;

      case CourseAdminProperties:
        initForCourseAdminPropertiesType(id);
        break;

      case CourseAdminEnrollment:
        initForCourseAdminEnrollmentType(id);
        break;

      case PersonalInfo:
        initForPersonalInfoType(id);
        break;

      case PersonalInfoPasswordChange:
        initForPersonalInfoPasswordChangeType(id);
        break;

      case StudentCoursesView:
        initForStudentCoursesViewType(id);
        break;

      case Portfolio:
        _integrationId = id;

        initForPortfolioType(returnUrl);
        break;

      case Url:
        _integrationId = id;

        // This is the only branch that assigns the result of its init call; here returnUrl holds
        // the URL to rewrite rather than a return target.
        _launchUrl = initForPrexistingUrl(returnUrl);
        break;

      // Reached only when a constant is added to Type without a branch here.
      default:
        String str = "This code should be updated to handle the new type [%s]";
        throw new IntegrationException(String.format(str, type.name()));
    }
  }

  /**
   * Is this flow associated with a specific integration?.
   *
   * @return True, if this is associated to some configured integration.
   */
  public boolean isIntegrated()
  {
    // A null or invalid id both count as not integrated, so local flows that never set the id
    // return false.
    return (Id.isValid(_integrationId));
  }

  /**
   * If the flow is associated with a specific integration, get id.
   *
   * @return Valid id if {@link #isIntegrated()} returns true.
   */
  public Id getIntegrationId()
  {
    return (_integrationId);
  }

  /**
   * If the flow results in a URL that must be used by the caller, return it.
   *
   * @return The URL to send the user to.
   */
  public String getLaunchUrl()
  {
    return (_launchUrl);
  }

  /**
   * Utility routine to get properly encoded return URL.
   *
   * @return Returns encoded URL. If none exists, empty string (not null) will be returned.
   */
  public String getReturnUrl()
  {
    if (_returnUrl == null)
    {
      return ("");
    }

    // Encoding happens on each call; _returnUrl itself stays unencoded so the providers receive
    // the plain absolute URL.
    return (UrlUtil.encodeUrl(_returnUrl));
  }

  /**
   * Does current user have access to the integration of this flow.
   *
   * @return True, if the user has integrations and, when a specific integration is set, is associated with it.
   *         Otherwise, access will be denied.
   * @throws PersistenceException
   *           If some persistence operation failed.
   */
  public boolean getUserHasAccess() throws PersistenceException
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (!UserIntegrationManagerFactory.getInstance().doesUserHaveIntegrations(ctx.getUserId()))
    {
      return (false);
    }

    // A null id means the flow is not tied to one integration, so having any integration is
    // enough.
    if (_integrationId == null)
    {
      return (true);
    }

    List<Id> userInts = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(ctx.getUserId(),
                                                                                                   false);
    for (Id userInt : userInts)
    {
      // Access requires the exact integration of this flow among the user's integrations; an empty
      // list denies access.
      if (userInt.equals(_integrationId))
      {
        return (true);
      }
    }

    return (false);
  }

  /**
   * Get snippet of HTML code to launch cookie updater application.
   *
   * @return A valid string, never null.
   */
  public String getCookieString()
  {
    // Without a valid integration there is nothing to refresh, so an empty string keeps the HTML
    // snippet harmless to embed.
    if (Id.isValid(_integrationId))
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      return (IntegrationUtils.getCookieString(ctx.getUserId(), _integrationId));
    }

    return ("");
  }

  /**
   * Updates the cookies stored by all the Integration/User associations for this user.
   *
   * @param request
   *          The HttpServletRequest request used
   */
  public static void handleCookieUpdates(HttpServletRequest request)
  {
    String cookieUpdate = request.getParameter("cookieUpdate");

    // There is a javascript function out there that is supposed to be executed
    // every time the home page is loaded. If an update is not required, it
    // makes a "short-cut" request to the servlet. These requests are marked as
    // false and short circuited here before any db stuff occurs.
    if ("false".equals(cookieUpdate))
    {
      return;
    }

    Id userId = IntegrationUtils.getCurrentUserId();

    List<Id> integrationIdList = null;
    try
    {

      // Get list of all associated Integration Ids
      integrationIdList = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(userId, true);

      for (Id integrationId : integrationIdList)
      {
        // Get the authentication provider for the current Integration
        AuthenticationProvider authProvider = LmsProviderFactory.getAuthenticationProvider(integrationId);

        // Get the current cookies stored for the user.
        Set<Cookie> currentProvidersCookies = authProvider.getCookies(userId);

        // A null set means the provider keeps no cookies for this user, so nothing is written; an
        // empty set still passes and is stored again as an empty copy.
        if (currentProvidersCookies != null)
        {
          // There were some cookies. Get a new set of updated cookies based on the integration provider's list
          // of cookies and the list of cookies in this current http request
          Set<Cookie> updatedCookies = getUpdatedCookies(currentProvidersCookies, request);

          // Store the cookies we got from the update request
          authProvider.setCookies(userId, updatedCookies);
        }
      }
    }
    catch (KeyNotFoundException e)
    {
      LogServiceFactory.getInstance().logError("", e);
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("", e);
    }
  }

  /**
   * Compares the cookies brought up in the refresh request to the cookies we requested. If names and domain match,
   * update the value.
   *
   * @param currentCookies
   *          Cookies currently stored for the provider.
   * @param request
   *          Request carrying the refreshed cookies.
   * @return Copies of the current cookies with updated values.
   */
  private static Set<Cookie> getUpdatedCookies(Set<Cookie> currentCookies, HttpServletRequest request)
  {
    // Create a new set that is a copy of the current integration provider's
    // set of cookies
    Set<Cookie> updatedCookies = new HashSet<Cookie>();

    // Create deep clones of these cookies
    for (Cookie currCookie : currentCookies)
    {
      // Cloning before mutating keeps the provider's stored set untouched; setValue below changes
      // only these copies, and setCookies receives a distinct set.
      updatedCookies.add((Cookie) currCookie.clone());
    }
    // Check the passed in cookies and replace the values of any cookies that
    // have matching compound keys (name:domain) in the updatedCookies var
    Cookie[] requestCookies = request.getCookies();

    // getCookies returns null when the request carries no cookies; the clones are then returned
    // unchanged, so stored values are written back as they were.
    if (requestCookies != null)
    {
      for (Cookie updatedCookie : updatedCookies)
      {
        for (int j = 0; j < requestCookies.length; j++)
        {
          if (StringUtil.isEqual(requestCookies[j].getName(), updatedCookie.getName())
              && StringUtil.isEqual(requestCookies[j].getDomain(), updatedCookie.getDomain()))
          {
            // A request cookie matches only when both name and domain are equal; only the value is
            // copied, so path, age and other attributes keep the stored copy's settings. If
            // several request cookies match, the last one in the request array wins.
            updatedCookie.setValue(requestCookies[j].getValue());
          }
        }
      }
    }

    return (updatedCookies);
  }

  /**
   * Compute a launch URL for an LMS Course.
   *
   * @param id
   *          Primary key of an LMS course.
   * @param defaultUrl
   *          A URL that should be used as the "home" page for non-specific case. If null, this flow supports none.
   *
   */
  private void initForCourseType(Id id, String defaultUrl)
  {
    LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(id);

    // A null integration or a converted course both lead to the local course home page; only an
    // unconverted integrated course is sent toward the LMS.
    if ((courseInt == null) || courseInt.isConverted())
    {
      // This course is either not integrated, or has already been converted to a Blackboard course. Send the user to
      // its home page.

      _launchUrl = "/webapps/blackboard/execute/courseMain?course_id=" + id.toExternalString();

      if (defaultUrl != null)
      {
        // The default URL is encoded because it is placed as a query parameter value; otherwise
        // its own '&' or '=' would split the course URL.
        _launchUrl += "&task=true&src=" + UrlUtil.encodeUrl(defaultUrl);
      }
    }
    else
    {
      // This is an integrated course that we are still in control of. In this case, we have to check to make sure we
      // are not in a conversion, as in that case the page to redirect to would be the user manager page.

      if(courseInt.isInConversion())
      {
        //checking if a course is currently in conversion, if it is then the setter will change the value to true 
        //which is used to get the correct message bundle to display.
        set_inConversion(true);
        _launchUrl = "/webapps/blackboard/execute/userManager";
      }
      else
      {
      // In the case of an LMS course, we need to send the user into the LMS for the given integration.
      // NOTE: We can assume that there is a URL handler for whatever integration this LMS course is owned by.

      try
      {
        // _integrationId is set before the lookups so that, even if a lookup fails and _launchUrl
        // stays null, isIntegrated and getCookieString still refer to this integration.
        _integrationId = courseInt.getLmsIntegrationId();
        LmsIntegration lmsInt = mgr.getIntegrationById(_integrationId);

        StringBuilder url = new StringBuilder("/webapps/portal/frameset.jsp?tab_tab_group_id=");
        String tabTabGrpStr = TabManagerFactory.getInstance().getTabTabGroupIdStr(null, lmsInt.getTabId());
        url.append(tabTabGrpStr);
        // The return URL is made absolute because it is handed to the external LMS, which cannot
        // resolve a path relative to this server.
        _returnUrl = UrlUtil.calculateFullUrl(url.toString());

        NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

        // By embedding the return URL in the launch request, the LMS system can also give the caller the same
        // URL that the user should use to return to the course.
        _launchUrl = provider.getCourseHome(courseInt, _returnUrl);
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logError("", e);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("", e);
      }
      }
    }
  }

  /**
   * Create a URL to launch administrative activities against a user.
   *
   * @param userId
   *          Primary key of User.
   * @param returnUrl
   *          URL to return to on completion.
   */
  private void initForUserAdminModifyType(Id userId, String returnUrl)
  {
    try
    {
      if (!isUserOwnedByIntegration(userId))
      {
        if (ContextManagerFactory.getInstance().getContext().hasCourseContext())
        {
          _launchUrl = "/webapps/blackboard/execute/editUser?context=course_modify&user_id=" + userId.toExternalString();
          _launchUrl = appendCourseIdQueryStringIfCourseInContext(_launchUrl);
        }
        else
        {
          _launchUrl = "/webapps/blackboard/execute/editUser?context=system_modify&user_id=" + userId.toExternalString();
        }
      }
      else
      {

        // returnUrl must not be null here or this call throws; the catch below then logs it and
        // leaves _launchUrl null.
        if(!returnUrl.equals(""))
        {
          _returnUrl = UrlUtil.calculateFullUrl(returnUrl, false);
        }
        else
        {
          _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/userManager");
          _returnUrl = appendCourseIdQueryStringIfCourseInContext(_returnUrl);
        }
        UserIntegrationManagerEx userIntMgr = UserIntegrationManagerExFactory.getInstance();
        // The user may belong to several integrations; only the highest priority one is used for
        // the edit.
        _integrationId = userIntMgr.getUsersHighestPriorityLmsIntegrationId(userId);

        UserLmsIntegration userInt = userIntMgr.getUserLmsIntegrationByUserId(_integrationId, userId);
        if (null == userInt)
        {
          throw new IntegrationException("Could not find user");
        }

        SupportProvider supportProvider = LmsProviderFactory.getSupportProvider(_integrationId);
        // The feature check comes after the user lookup; either failure throws, is logged below,
        // and clears _launchUrl.
        if (!supportProvider.isFeatureSupported(SupportProvider.Feature.AdminEditUser))
        {
          throw new IntegrationException("Integration " + _integrationId.toExternalString()
              + " does not support editing users");
        }

        NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
        StringBuffer buffer = new StringBuffer();

        buffer.append(provider.getAdminUserEdit(userInt, _returnUrl));
        _launchUrl = buffer.toString();
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("", e);
      // Clearing _launchUrl marks the failure to callers; no local fallback page is chosen for an
      // integration-owned user.
      _launchUrl = null;
    }
  }

  /**
   * Append the id of the course in context, if any, as the course_id parameter.
   * @param originalUrl
   *          URL to extend.
   * @return The extended URL, or the original one when there is no course context.
   */
 private String appendCourseIdQueryStringIfCourseInContext(String originalUrl)
 {
   if (ContextManagerFactory.getInstance().getContext().hasCourseContext())
   {
     Id currentCourseInContext = ContextManagerFactory.getInstance().getContext().getCourseId();
      // The context is fetched again rather than reused, so the course id reflects the current
      // context at the time of the call.
      return UrlUtil.addParameterToUrl(originalUrl, "course_id", currentCourseInContext.toExternalString(), false);
   }
   return originalUrl;
 }

  /**
   * Create a URL to add a new user.
   */
  private void initForUserAdminAddType()
  {
    if (_integrationId == null)
    {
      // A null id means no specific integration, so the local add page is used and isIntegrated
      // returns false.
      _launchUrl = "/webapps/blackboard/execute/editUser?context=system_add";
    }
    else
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/userManager");

      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

      // This always uses the integrations default priority list. If there are multiple integrations supported this will
      // use only the first priority list listed.
      _launchUrl = provider.getAdminUserAdd(_returnUrl);
    }
  }

  /**
   * Handle the process of changing a user's password. This is comprised of two components. The first is a Blackboard
   * page that prompts for the new password. The second is an LMS URL that is then used to ensure the changes propagate
   * back. If the user was *not* initially created by the LMS then there is only a single URL. This case is handled by
   * first sending the user to the Blackboard page. They may not actually even be prompted since Blackboard may still be
   * the owning system for the user.
   *
   * @param userId
   *          Primary key of User.
   * @param returnUrl
   *          URL to return to if necessary.
   */
  private void initForAdminPasswordChangeType(Id userId, String returnUrl)
  {
    try
    {
      if (!isUserOwnedByIntegration(userId))
      {
        _launchUrl = "/webapps/blackboard/execute/changePassword?user_id=" + userId.toExternalString();
        _launchUrl = appendCourseIdQueryStringIfCourseInContext(_launchUrl);
      }
      else
      {
        // As in the modify flow, an empty return URL falls back to the user manager, with the
        // course id appended when a course is in context.
        if(!returnUrl.equals(""))
        {
          _returnUrl = UrlUtil.calculateFullUrl(returnUrl, false);
        }
        else
        {
          _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/userManager");
          _returnUrl = appendCourseIdQueryStringIfCourseInContext(_returnUrl);
        }
        // _returnUrl must be set before this call, because the LMS password URL embeds it.
        initForLmsPasswordChange(userId);
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("", e);
      _launchUrl = null;
    }
  }

  /**
   * Handle the process of changing a user's password. This is comprised of an LMS URL that is then used to ensure the
   * changes propagate back. This assumes that we have already determined that Blackboard is not the owning system for
   * the user.
   *
   * @param userId
   *          Primary key of User.
   */
  private void initForLmsPasswordChange(Id userId) throws KeyNotFoundException, PersistenceException
  {
    UserIntegrationManagerEx userIntMgr = UserIntegrationManagerExFactory.getInstance();
    _integrationId = userIntMgr.getUsersHighestPriorityLmsIntegrationId(userId);

    SupportProvider supportProvider = LmsProviderFactory.getSupportProvider(_integrationId);
    // The feature check here comes before the user lookup, the reverse of the modify flow; both
    // still throw and stop the flow.
    if (!supportProvider.isFeatureSupported(SupportProvider.Feature.ChangeUserPassword))
    {
      throw new IntegrationException("Integration " + _integrationId.toExternalString()
          + " does not support changing passwords");
    }

    UserLmsIntegration userLmsInt = userIntMgr.getUserLmsIntegrationByUserId(_integrationId, userId);
    if (null == userLmsInt)
    {
      throw new IntegrationException("Could not find user");
    }

    NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

    _launchUrl = provider.getUserChangePassword(userLmsInt, _returnUrl);
  }

  /**
   * Return the appropriate URL for editing a student's information. If the student pre-existed within Blackboard then
   * that Blackboard page is returned. If the user pre-existed with the LMS, that URL is returned.
   *
   * @param studentId
   *          Primary key of some Blackboard student.
   */
  private void initForPersonalInfoType(Id studentId)
  {
    // No exception handling wraps the ownership check; a failure there propagates out of the
    // constructor.
    if (!isUserOwnedByIntegration(studentId))
    {
      _launchUrl = "/webapps/blackboard/execute/editUser?context=self_modify";
    }
    else
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/personalInfo");

      try
      {
        UserIntegrationManagerEx userIntMgr = UserIntegrationManagerExFactory.getInstance();
        _integrationId = userIntMgr.getUsersHighestPriorityLmsIntegrationId(studentId);

        UserLmsIntegration userLmsInt = userIntMgr.getUserLmsIntegrationByUserId(_integrationId, studentId);
        if (null == userLmsInt)
        {
          throw new IntegrationException("Could not find user");
        }

        NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

        _launchUrl = provider.getUserEditPersonalInformation(userLmsInt, _returnUrl);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("", e);
        _launchUrl = null;
      }
    }
  }

  /**
   * Get url for changing student's password.
   *
   * @param studentId
   *          Primary key of student.
   */
  private void initForPersonalInfoPasswordChangeType(Id studentId)
  {
    if (!isUserOwnedByIntegration(studentId))
    {
      _launchUrl = "/webapps/blackboard/execute/userChangePassword?navItem=my_inst_personal_change_password";
    }
    else
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/personalInfo");
      try
      {
        initForLmsPasswordChange(studentId);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("", e);
        _launchUrl = null;
      }
    }
  }

  /**
   * Create the appropriate URL for enrolling users into course.
   *
   * @param courseId
   *          Primary key of course selected to enroll.
   */
  private void initForUserAdminCourseEnrollmentType(Id courseId)
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(courseId);

    // A converted course is treated as local even though a course integration record still exists.
    if ((courseInt != null) && !courseInt.isConverted())
    {
      // LMS course specific

      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/courseManager?sourceType=COURSES");

      _integrationId = courseInt.getLmsIntegrationId();
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

      _launchUrl = provider.getAdminCourseEnrollment(courseInt, _returnUrl);
    }
    else
    {
      _launchUrl = "/webapps/blackboard/execute/courseEnrollment?sourceType=COURSES&course_id=" +
          courseId.toExternalString();
    }
  }

  /**
   * Create the appropriate URL for course administration actions, if any.
   *
   * @param courseId
   *          Primary key of course selected to enroll.
   */
  private void initForCourseAdminEnrollmentType(Id courseId)
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(courseId);
    // Reset explicitly so the fallback below applies both when the course is not integrated and
    // when the provider lacks enrollment editing.
    _launchUrl = null;

    if ((courseInt != null) && !courseInt.isConverted())
    {
      SupportProvider supportProvider = LmsProviderFactory.getSupportProvider(courseInt.getLmsIntegrationId());
      if (supportProvider.isFeatureSupported(SupportProvider.Feature.AdminEditCourseEnrollments))
      {
        _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/courseManager?sourceType=COURSES");

        _integrationId = courseInt.getLmsIntegrationId();
        NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

        _launchUrl = provider.getAdminCourseEnrollment(courseInt, _returnUrl);
      }
    }

    // Any path that produced no LMS URL, including a provider that returns null, ends on the local
    // enrollment page.
    if (null == _launchUrl)
    {
      _launchUrl = "/webapps/blackboard/execute/courseEnrollment?sourceType=COURSES&course_id=" +
          courseId.toExternalString();
    }
  }

  /**
   * Get URL for a new course.
   */
  private void initForCourseAdminAddType()
  {
    if (_integrationId == null)
    {
      _launchUrl = "/webapps/blackboard/execute/editCourseManager?context=ADD&sourceType=COURSES";
    }
    else
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/courseManager?sourceType=COURSES");

      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

      // This always uses the integrations default priority list. If there are multiple integrations supported this will
      // use only the first priority list listed.
      _launchUrl = provider.getAdminCourseAdd(_returnUrl);
    }
  }

  /**
   * Edit course.
   *
   * @param courseId
   *          Primary key of the course.
   */
  private void initForCourseAdminPropertiesType(Id courseId)
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(courseId);

    if ((courseInt != null) && !courseInt.isConverted())
    {
      // LMS course specific

      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/courseManager?sourceType=COURSES");

      _integrationId = courseInt.getLmsIntegrationId();
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

      _launchUrl = provider.getAdminCourseEdit(courseInt, _returnUrl);
    }
    else
    {
      _launchUrl = "/webapps/blackboard/execute/editCourseManager?sourceType=COURSES&context=MODIFY&course_id=" +
          courseId.toExternalString();
    }
  }

  /**
   * Get URL for viewing students grades.
   * @param id of course
   */
  private void initForStudentCoursesViewType(Id id)
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(id);

    if ((courseInt != null) && !courseInt.isConverted())
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/gradebook/do/student/viewCourses");

      _integrationId = courseInt.getLmsIntegrationId();
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

      _launchUrl = provider.getUserViewCourseGrades(courseInt, _returnUrl);
    }
    else
    {
      _launchUrl = "/webapps/gradebook/do/student/viewGrades?callback=portal&course_id=" + id.toExternalString();
    }
  }

  /**
   * Get URL for viewing student's portfolio.
   * @param portLcId - Path to Asset in portfolio
   */
  private void initForPortfolioType(String portLcId)
  {
    LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();

    try
    {
      // _integrationId must already be set by the constructor; an invalid id makes this lookup
      // fail and the flow only logs, leaving _launchUrl null.
      LmsIntegration lmsInt = mgr.getIntegrationById(_integrationId);

      UserLmsIntegration userLmsInt = UserIntegrationManagerFactory.getInstance().getUserLmsIntegrationByUserId(
          _integrationId, IntegrationUtils.getCurrentUserId());

      if (null == userLmsInt)
      {
        throw new IntegrationException("Could not find user");
      }

      StringBuilder url = new StringBuilder("/webapps/portal/frameset.jsp?tab_tab_group_id=");
      String tabTabGrpStr = TabManagerFactory.getInstance().getTabTabGroupIdStr(null, lmsInt.getTabId());
      url.append(tabTabGrpStr);
      // The return URL is computed but the portfolio call below receives the asset path instead,
      // so it is only available through getReturnUrl.
      _returnUrl = UrlUtil.calculateFullUrl(url.toString());

      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);

      // The parameter carries a portfolio asset path, although the constructor passes it in as
      // returnUrl.
      _launchUrl = provider.getUserPortfolio(userLmsInt, portLcId);

    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("", e);
    }
  }

  /**
   * Convert a URL to the appropriate redirection URL.
   *
   * @param preexistingUrl
   *          URL to rewrite.
   */
  private String initForPrexistingUrl(String preexistingUrl)
  {
    NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
    String actualUrl = provider.rewriteUrl(preexistingUrl);

    // An empty rewrite is only logged; the empty or null value is still returned as the launch
    // URL.
    if (StringUtil.isEmpty(actualUrl))
    {
      String warning = "Unable to redirect. Original URL=%s, rewritten URL=%s";
      LogServiceFactory.getInstance().logWarning(String.format(warning, preexistingUrl, actualUrl));
    }

    return (actualUrl);
  }

  /**
   * Return whether or not the specified user has been created via an LMS integration.
   *
   * @param userId
   *          Primary key of user.
   * @return True, if user was created via some integration, false otherwise.
   */
  private boolean isUserOwnedByIntegration(Id userId)
  {
    return UserIntegrationManagerFactory.getInstance().isUserOwnedByIntegration(userId);
  }

  /**
   * Url to send user to.
   */
  private String _launchUrl = null;

  /**
   * Return URL, if needed.
   */
  private String _returnUrl = null;

  /**
   * Integration to use, if specific.
   */
  private Id _integrationId = null;

  /**
   * Used to determine if the course is in conversion
   */
  private boolean _inConversion = false;

  /**
   * @return true if the course is being converted else false
   */
  public boolean is_inConversion()
  {
    return _inConversion;
  }

  /**
   * @param _inConversion true if the course is being converted
   */
  public void set_inConversion(boolean _inConversion)
  {
    this._inConversion = _inConversion;
  }
}
