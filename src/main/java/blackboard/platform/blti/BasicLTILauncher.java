/*
 * Builds a Basic LTI 1.0 launch to an external tool. The constructor fixes the tool URL, OAuth key
 * and secret, and base parameters; the fluent add calls then put user, course, presentation and
 * custom values into two maps, where a later put under the same key replaces the earlier one.
 * prepareParameters adds branding CSS, filters both maps and signs them into one result map, and
 * launch forwards that map to a JSP. Every step that would reveal user data, or a batch UID in
 * place of an internal id, first asks SecurityUtil for a BasicLTIPermission on the tool host, so a
 * refused check stops the build.
 */
package blackboard.platform.blti;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.blti.impl.BasicLTIParameterFilterHelper;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.branding.PersonalStyleHelper;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.impl.OAuthSecurityProfileArgs;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.GeneralUtil;
import blackboard.util.LocaleUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BasicLTILauncher
{
  /**
   * Standard LTI parameters keyed by the names in BasicLTIConstants.
   */
  private Map<String, String> _parameters = new HashMap<String, String>();
  /**
   * Tool-specific values, kept apart from the standard ones and handed separately to filtering and
   * signing.
   */
  private Map<String, String> _customParameters = new HashMap<String, String>();

  private String _url;
  private String _host; // for security checking only
  /**
   * If either the key or the secret is empty, prepareParameters produces an unsigned launch.
   */
  private String _key;
  private String _secret;

  /**
   * The user and course are kept only so that addCssParameters can choose branding stylesheets for
   * them.
   */
  private User _user;
  private Course _course;

  /**
   * The URL must parse as a URI with a host: a syntax error is rethrown unchecked, and a null host
   * makes the BasicPermission constructor throw NullPointerException.
   */
  public BasicLTILauncher(String url, String key, String secret, String resourceLinkId)
  {
    try
    {
      _host = new URI(url).getHost();
    }
    catch (URISyntaxException ex)
    {
      throw new RuntimeException(ex);
    }

    // Checks the plain launch permission (no actions) before any parameter is built, so a host
    // without permission fails at construction.
    BasicLTIPermission perm = new BasicLTIPermission(_host, null);
    SecurityUtil.checkPermission(perm);

    _parameters.put(BasicLTIConstants.PARAM_LTI_MESSAGE_TYPE, BasicLTIConstants.BASIC_LTI_MESSAGE_TYPE);
    _parameters.put(BasicLTIConstants.PARAM_LTI_VERSION, BasicLTIConstants.BASIC_LTI_VERSION);
    _parameters.put(BasicLTIConstants.PARAM_RESOURCE_LINK_ID, resourceLinkId);

    _parameters.put(BasicLTIConstants.PARAM_TOOL_CONSUMER_INSTANCE_GUID, GeneralUtil.getSystemInstallationId());

    // The instance name and admin email are sent only when non-empty, while the installation id is
    // always sent.
    String name = GeneralUtil.getSystemInstanceName();
    if (StringUtil.notEmpty(name))
    {
      _parameters.put(BasicLTIConstants.PARAM_TOOL_CONSUMER_INSTANCE_NAME, name);
    }

    String email = GeneralUtil.getSystemAdminEmail();
    if (StringUtil.notEmpty(email))
    {
      _parameters.put(BasicLTIConstants.PARAM_TOOL_CONSUMER_INSTANCE_CONTACT_EMAIL, email);
    }

    // A build number X becomes ext_lms=bb-X.
    _parameters.put(BasicLTIConstants.PARAM_EXT_LMS, String.format("bb-%s", LicenseManagerFactory.getInstance().getBuildNumber()));

    BbLocale bbLocale = LocaleManagerFactory.getInstance().getLocale();
    // A Java locale such as en_US becomes en-US, the hyphenated form that the LTI locale parameter
    // uses.
    _parameters.put(BasicLTIConstants.PARAM_LAUNCH_PRESENTATION_LOCALE, bbLocale.getLocale().replace('_', '-'));

    _url = url;
    _key = key;
    _secret = secret;
  }

  public BasicLTILauncher addResourceLinkInformation(String title, String description)
  {
    if (StringUtil.notEmpty(title))
    {
      _parameters.put(BasicLTIConstants.PARAM_RESOURCE_LINK_TITLE, title);
    }

    if (StringUtil.notEmpty(description))
    {
      _parameters.put(BasicLTIConstants.PARAM_RESOURCE_LINK_DESCRIPTION, description);
    }

    return this;
  }

  public BasicLTILauncher addCurrentUserInformation(boolean includeRoles, boolean includeName, boolean includeEmail)
  {
    return addCurrentUserInformation(includeRoles, includeName, includeEmail, false);
  }

  /**
   * Takes the user and membership from the current context; with no logged-in user, nothing is
   * added and no permission is checked.
   */
  public BasicLTILauncher addCurrentUserInformation(boolean includeRoles, boolean includeName, boolean includeEmail, boolean sendBatchUid)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    User currentUser = ctx.getUser();
    if (currentUser != null)
    {
      addUserInformation(currentUser, ctx.getCourseMembership(), includeRoles, includeName, includeEmail, sendBatchUid);
    }

    return this;
  }

  public BasicLTILauncher addUserInformation(User user, CourseMembership memberShip, boolean includeRoles,
      boolean includeName, boolean includeEmail)
  {
    return addUserInformation(user, memberShip, includeRoles, includeName, includeEmail, false);
  }

  public BasicLTILauncher addUserInformation(User user, CourseMembership memberShip, boolean includeRoles,
      boolean includeName, boolean includeEmail, boolean sendBatchUid)
  {
    // A null user is a no-op that returns this, leaving user_id unset.
    if (user != null)
    {
      _user = user;

      // user id
      if (sendBatchUid)
      {
        // Sending a batch UID in place of the internal id needs its own permission, checked before
        // the put so that a refusal leaves user_id unset.
        SecurityUtil.checkPermission(new BasicLTIPermission(_host, BasicLTIPermission.ACTION_SEND_BATCH_UID));
        _parameters.put(BasicLTIConstants.PARAM_USER_ID, user.getBatchUid());
      }
      else
      {
        // By default, user_id is the external string form of the internal id.
        _parameters.put(BasicLTIConstants.PARAM_USER_ID, user.getId().toExternalString());
      }

      // roles
      if (includeRoles)
      {
        SecurityUtil.checkPermission(new BasicLTIPermission(_host, BasicLTIPermission.ACTION_SEND_ROLES));

        ProxyToolUtil proxyToolUtil = ProxyToolUtil.getInstance();
        // Maps the user's system and course role to an LTI role string for the LTI-1p0 version.
        String role = proxyToolUtil.getLtiRole(user, memberShip, BasicLTIConstants.BASIC_LTI_VERSION);
        _parameters.put(BasicLTIConstants.PARAM_ROLES, role);
      }

      // email address
      if (includeEmail)
      {
        // The permission is checked even when the user has no email, so the check alone can fail
        // the call.
        SecurityUtil.checkPermission(new BasicLTIPermission(_host, BasicLTIPermission.ACTION_SEND_EMAIL));

        String email = user.getEmailAddress();
        if (StringUtil.notEmpty(email))
        {
          _parameters.put(BasicLTIConstants.PARAM_LIS_PERSON_CONTACT_EMAIL_PRIMARY, user.getEmailAddress());
        }
      }

      // name
      if (includeName)
      {
        SecurityUtil.checkPermission(new BasicLTIPermission(_host, BasicLTIPermission.ACTION_SEND_NAME));

        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();

        // The full name is formatted for the current locale, while the family and given names are
        // sent as stored.
        _parameters.put(BasicLTIConstants.PARAM_LIS_PERSON_NAME_FULL, locale.formatName(user, BbLocale.Name.LONG));
        _parameters.put(BasicLTIConstants.PARAM_LIS_PERSON_NAME_FAMILY, user.getFamilyName());
        _parameters.put(BasicLTIConstants.PARAM_LIS_PERSON_NAME_GIVEN, user.getGivenName());
      }
    }

    return this;
  }

  public BasicLTILauncher addCurrentCourseInformation()
  {
    return addCurrentCourseInformation(false);
  }

  public BasicLTILauncher addCurrentCourseInformation(boolean sendBatchUid)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    // With no course in the context, nothing is added and no batch-UID permission is checked.
    Course course = ctx.getCourse();

    if (course != null)
    {
      addCourseInformation(course, sendBatchUid);
    }

    return this;
  }

  public BasicLTILauncher addCourseInformation(Course course)
  {
    return addCourseInformation(course, false);
  }

  /**
   * Only context_id switches to the batch UID; context_label always gets the course id and
   * context_title the title.
   */
  public BasicLTILauncher addCourseInformation(Course course, boolean sendBatchUid)
  {
    if (course != null)
    {
      _course = course;

      if (sendBatchUid)
      {
        SecurityUtil.checkPermission(new BasicLTIPermission(_host, BasicLTIPermission.ACTION_SEND_BATCH_UID));
        _parameters.put(BasicLTIConstants.PARAM_CONTEXT_ID, course.getBatchUid());
      }
      else
      {
        _parameters.put(BasicLTIConstants.PARAM_CONTEXT_ID, course.getId().toExternalString());
      }

      _parameters.put(BasicLTIConstants.PARAM_CONTEXT_LABEL, course.getCourseId());
      _parameters.put(BasicLTIConstants.PARAM_CONTEXT_TITLE, course.getTitle());
    }

    return this;
  }

  /**
   * Copies only keys that start with launch_presentation_ and have a non-empty value; for example,
   * {launch_presentation_width=500, launch_presentation_height=, foo=1} adds just the width.
   */
  public BasicLTILauncher addLaunchPresentationInformation(Map<String, String> parameters)
  {
    for (Map.Entry<String, String> entry : parameters.entrySet())
    {
      if (entry.getKey().startsWith(BasicLTIConstants.PARAM_LAUNCH_PRESENTATION))
      {
        if (StringUtil.notEmpty(entry.getValue()))
        {
          _parameters.put(entry.getKey(), entry.getValue());
        }
      }
    }

    return this;
  }

  /**
   * Copied as given, with no prefix or emptiness check; filtering happens later, in
   * prepareParameters.
   */
  public BasicLTILauncher addCustomToolParameters(Map<String, String> parameters)
  {
    _customParameters.putAll(parameters);
    return this;
  }

  /**
   * The order is add CSS, then filter, then sign, so anything added to the launcher after this
   * returns is missing from the returned map until it is called again.
   */
  public Map<String, String> prepareParameters()
  {
    String key = _key;
    String secret = _secret;

    boolean isUnsigned = false;

    // A missing key or a missing secret on its own is enough to make the launch unsigned.
    if (StringUtil.isEmpty(_key) || StringUtil.isEmpty(_secret))
    {
      // sign with placeholder credentials; the oauth parameters are stripped afterwards
      isUnsigned = true;
      key = "dummy";
      secret = "dummy";
    }

    Map<String, String> params;

    try
    {
      addCssParameters();

      BasicLTIParameterFilterHelper helper = BasicLTIParameterFilterHelper.Factory.getInstance();
      // Runs after addCssParameters, so the stylesheet parameter goes through the same filtering
      // as the others.
      helper.filterParameters(_parameters, _customParameters);

      // No file parameters are sent; an empty immutable map satisfies the signing call.
      Map<String, String> fileParamMap = Collections.emptyMap();

      ProxyToolUtil proxyToolUtil = ProxyToolUtil.getInstance();

      // The OAuth signature covers the POST method and _url, so the launch form has to post to
      // exactly this URL with these values.
      params = proxyToolUtil.transformAndSign(_parameters, _customParameters, fileParamMap,
          "lti_oauth_hash_message_security", new OAuthSecurityProfileArgs("POST", _url, key, secret),
          BasicLTIConstants.BASIC_LTI_VERSION, BasicLTIConstants.BASIC_LTI_MESSAGE_TYPE);
    }
    catch (Exception e)
    {
      // Any failure in CSS lookup, filtering or signing becomes an unchecked exception, and no
      // partial map is returned.
      throw new RuntimeException(e);
    }

    if (isUnsigned)
    {
      // strip out the oauth junk we added
      for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); )
      {
        String param = it.next();
        // The prefix match removes every oauth_ key, such as oauth_signature or
        // oauth_consumer_key, through the iterator, so the map is not modified behind the loop;
        // lti_ and custom parameters remain.
        if (param.startsWith(BasicLTIConstants.PARAM_OAUTH))
        {
          it.remove();
        }
      }
    }

    return params;
  }

  private void addCssParameters()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();

    // Without a request context there is no request to resolve URLs against, so no stylesheet
    // parameter is sent.
    if (ctx.hasRequestContext())
    {
      // The cast assumes that a context with a request is a ContextImpl.
      HttpServletRequest request = ((ContextImpl)ctx).getRequest();

      // The stylesheets depend on the user and course stored by earlier add calls, the
      // high-contrast preference and a right-to-left locale, so add those before preparing.
      List<String> cssUrls = BrandingUtil.getCssUrls(request, _user, _course, null, PersonalStyleHelper.isHighContrast(request), !LocaleUtil.isLeftToRight());

      if (!cssUrls.isEmpty())
      {
        // comma-separated list of absolute CSS URLs
        StringBuilder sb = new StringBuilder();

        boolean isFirst = true;
        for (String cssUrl : cssUrls)
        {
          if (!isFirst)
          {
            sb.append(",");
          }

          sb.append(UrlUtil.calculateFullUrl(request, cssUrl));

          isFirst = false;
        }

        _parameters.put(BasicLTIConstants.PARAM_EXT_LAUNCH_PRESENTATION_CSS_URL, sb.toString());
      }
    }
  }

  public void launch(HttpServletRequest request, HttpServletResponse response, boolean useSplashScreen, FormattedText splashMessage)
  {
    try
    {
      // Preparation runs before the request is touched, so a signing failure leaves no attributes
      // set.
      Map<String, String> params = prepareParameters();

      // The forwarded page receives the tool URL, the signed map and the splash settings under
      // these attribute names.
      request.setAttribute("toolUrl", _url);
      request.setAttribute("bltiParams", params);
      request.setAttribute("useSplashScreen", useSplashScreen);
      request.setAttribute("splashScreenMessage", splashMessage);

      // forward to the launch page in the /webapps/blackboard context
      request.getSession().getServletContext().getContext("/webapps/blackboard").getRequestDispatcher("/blti/launch.jsp").forward(request, response);
    }
    catch (Exception e)
    {
      // Forwarding and signing failures, including IOException and ServletException, are rethrown
      // unchecked.
      throw new RuntimeException(e);
    }
  }
}
