package blackboard.platform.security.authentication.servlet;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.BbServiceManager;
import blackboard.platform.LicenseManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.customlogin.impl.CustomLoginPageManagerImpl;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.security.SecurityDbUtil;
import blackboard.platform.security.authentication.HttpAuthManager;
import blackboard.platform.security.authentication.HttpAuthUtil;
import blackboard.platform.security.authentication.OldPasswordException;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CookieKiller;
import blackboard.platform.user.event.UserEventManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Servlet handles all login based interactions in Blackboard It implements
 * actions for login, logout, user reconciliation management It has three basic
 * view states the login page, the error page, and the original realm.
 */

public class LoginBrokerServlet extends HttpServlet
{
  /** License key for SSL */
  private static final String SSL_LICENSE_KEY = "security.ssl";

  /** SSL not licensed redirect URI */
  private static final String NO_SSL_URI = "/nossl.html";

  /** Is the ASP licensed for SSL? */
  private boolean _isLicensedForSSL = false;

  /**
   * GET Parameters The name of this parameter is the new page to go to
   */
  public static final String NEW_LOC_PARAM = "new_loc";

  /**
   * Action parameter which tells this servlet what actions to call *
   */
  public static final String ACTION_PARAM = "action";

  /**
   * Challenge response parameter
   */
  public static final String CHALLENGE_PARAM = "challenge";

  /**
   * User message parameter
   */
  public static final String USER_MSG_PARAM = "msg";

  /**
   * user id parameter posted at login *
   */
  public static final String USER_ID_PARAM = "user_id";

  /**
   * ASCII encoded password parameter posted at login.
   */
  public static final String ENCODED_PASSWORD_PARAM = "encoded_pw";

  /**
   * Unicode encoded password parameter posted at login.
   */
  public static final String ENCODED_PASSWORD_UNICODE_PARAM = "encoded_pw_unicode";

  /** Val for reconcile batch uid */
  public static final String BATCH_UID_PARAM = "batch_uid";

  /**
   * login action parameter posted at login *
   */
  public static final String LOGIN_ACTION = "login";

  /**
   * login action parameter for directly logging into the default page *
   */
  public static final String LOGIN_VIA_DEFAULT_PAGE_ACTION = "default_login";

  /**
   * relogin action parameter posted at login *
   */
  public static final String RELOGIN_ACTION = "relogin";

  /**
   * logout action parameter posted to logout. *
   */
  public static final String LOGOUT_ACTION = "logout";

  /**
   * action parameter posted to change password at login *
   */
  public static final String CHECK_PASSWORD_ACTION = "checkpassword";

  /**
   * guest_login action parameter posted to initiate guest login at login *
   */
  public static final String GUEST_LOGIN_ACTION = "guest_login";

  /**
   * reconcile_account action parameter posted to initiate reconciliation
   * mapping action at login *
   */
  public static final String RECONCILE_EXTERNAL_ACCOUNT_ACTION = "reconcile";

  /**
   * portal_direct_entry action parameter posted to enter the portal directly *
   */
  public static final String PORTAL_DIRECT_ENTRY_ACTION = "portal_direct_entry";

  /** Clear cookies action used for Passport * */
  public static final String CLEAR_PASSPORT_COOKIES_ACTION = "passport";

  /**
   * default action if the action parameter is undefined *
   */
  public static final String DEFAULT_ACTION = LOGIN_ACTION;

  /**
   * forwarding page user messages retrieved using key ERROR_MSG *
   */
  public static final String ERROR_MSG = "error";

  /**
   * account reconciliation parameter for invalid login *
   */
  public static final String INVALID_MSG = "invalid";

  /** JSP error page for the servlet * */
  public static final String JSP_ERROR_PAGE = "error.jsp";

  /**
   * JSP login page for the servlet *
   */
  public static final String BB_LOGIN_PAGE = "login.jsp";

  /**
   * JSP reconciliation page *
   */
  public static final String BB_RECONCILE_ACCT_PAGE = "reconcile-acct.jsp";

  private BbResourceBundle _bundle = null;

  /**
   * Initializes the Servlet
   */
  public void init() throws ServletException
  {
    try
    {
      LicenseManager licenseManager = BbServiceManager.getLicenseManager();
      // The SSL license is read once at init. A change takes effect only when the servlet is
      // initialized again.
      _isLicensedForSSL = licenseManager.isLicensed(SSL_LICENSE_KEY);
    }
    catch (Exception e)
    {
      // Any license lookup failure stops the servlet from initializing.
      throw new ServletException(getBundle().getString("login.broker.license.error"),
                                 e);
    }
  }

  private BbResourceBundle getBundle()
  {
    if (null == _bundle)
      _bundle = BbServiceManager.getBundleManager().getBundle("security");

    return _bundle;
  }

  /**
   * Handles all login based interactions in Blackboard It implements actions
   * for login, logout, and account reconciliation basic views include the
   * login page, the error page, and the original realm.
   * 
   * @param req
   *          Servlet request object
   * @param res
   *          Servlet response object
   */
  public void service(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
    // if the user is coming in on https
    // and SSL is not licensed -> redirect them to a generic page
    if ("https".equals(req.getScheme()) && !_isLicensedForSSL)
    {
      // This return happens before any context is set up, so nothing needs releasing.
      res.sendRedirect(NO_SSL_URI);
      return;
    }

    // Both headers are sent so that neither HTTP/1.0 nor HTTP/1.1 caches store login or logout
    // responses.
    res.setHeader("Pragma", "no-cache");
    res.setHeader("Cache-Control", "no-cache");

    ContextManager ctxMgr = null;
    try
    {
      ctxMgr = (ContextManager)BbServiceManager
          .lookupService(ContextManager.class);
      // The context must be set before any action runs. processLocaleAuthenticationUpdate reads
      // the current user from it.
      ctxMgr.setContext(req);
      String actionParam = null;
      if (req != null)
        actionParam = req.getParameter(ACTION_PARAM);

      // If there is no sent action by default it is a login request
      if (StringUtil.isEmpty(actionParam))
        actionParam = LOGIN_ACTION;

      // When the system runs on SSL, a plain-http request is sent to the https login URL for this
      // host. This applies to every action, including logout, and the action and other parameters
      // are not carried into the redirect.
      if (UrlUtil.isSystemSSL() && "http".equals(req.getScheme()))
      {
        String fullUrl = UrlUtil.calculateFullUrl(req.getServerName(), UrlUtil
            .isSystemSSL(), "/webapps/login");
        res.sendRedirect(fullUrl);

        return;
      }

      // Actions match case-insensitively, so "LOGIN" and "login" dispatch the same way.
      if (actionParam.equalsIgnoreCase(LOGIN_ACTION))
      {
        doLogin(req, res);
      }
      else if (actionParam.equalsIgnoreCase(CHECK_PASSWORD_ACTION))
      {
        doCheckPassword(req, res);
      }
      else if (actionParam.equalsIgnoreCase(GUEST_LOGIN_ACTION))
      {
        doGuestLogin(req, res);
      }
      else if (actionParam.equalsIgnoreCase(RECONCILE_EXTERNAL_ACCOUNT_ACTION))
      {
        doReconcileExternalAccount(req, res);
      }
      else if (actionParam.equalsIgnoreCase(LOGOUT_ACTION))
      {
        doLogout(req, res);
      }
      else if (actionParam.equalsIgnoreCase(RELOGIN_ACTION))
      {
        doRelogin(req, res);
      }
      else if (actionParam.equalsIgnoreCase(PORTAL_DIRECT_ENTRY_ACTION))
      {
        doPortalDirectEntry(req, res);
      }
      else if (actionParam.equalsIgnoreCase(LOGIN_VIA_DEFAULT_PAGE_ACTION))
      {
        doLoginViaDefaultPage(req, res);
      }
      else if (actionParam.equalsIgnoreCase(CLEAR_PASSPORT_COOKIES_ACTION))
      {
        doClearPassportCookies(req, res);
      }
      else
      {
        // An unknown action is reported with its value in quotes. For example, action "foo"
        // appends "'foo'" to the message, and the catch below shows it on the error page.
        throw new RuntimeException(
            getBundle().getString("login.broker.invalid.url") + "'"
                + actionParam + "'");
      }
    }
    // This is the basic "catchall" in case anything goes wrong
    catch (Exception e)
    {
      BbServiceManager.getLogService().logError(
          "LoginBrokerServlet.service()", e);
      // Every failure from any action ends here and is forwarded to error.jsp with the exception
      // under the attribute "exception".
      req.setAttribute("exception", e);
      RequestDispatcher rd = getServletContext().getRequestDispatcher(
          "/" + JSP_ERROR_PAGE);
      rd.forward(req, res);
    }
    finally
    {
      // The context is released on every exit once lookup succeeded, including the early returns
      // after redirects.
      if (ctxMgr != null)
        ctxMgr.releaseContext();
    }
  }

  /**
   * Implements an action for login. Validates the session and redirects to
   * the new location, or requests authentication if the session is not valid.
   * 
   * @param req
   *          Servlet request object
   * @param res
   *          Servlet response object
   */
  private void doLogin(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
    // The plain login path lets the auth manager request authentication, rather than forwarding to
    // login.jsp.
    doLogin(req, res, true);
  }

  private void doLogin(HttpServletRequest req, HttpServletResponse res,
                       boolean useViLoginPage) throws ServletException,
      IOException
  {
    // test if a session exists yet
    BbSession testSession = BbServiceManager.getSessionManagerService()
        .safeGetSession(req, res);
    boolean validSession;
    String userMsg = null;
    // This value is replaced by the result of validateSession, or set to false when
    // validateSession throws OldPasswordException.
    validSession = testSession != null;

    HttpAuthManager authMgr = new HttpAuthManager(req, res);
    userMsg = (String) req.getAttribute("msg");

    try
    {
      validSession = authMgr.validateSession();
    }
    catch (OldPasswordException ope)
    {
      validSession = false;
      // Report an old password as invalid credentials
      userMsg = "<b><font color=\"red\">"
          + getBundle().getString("auth.impl.invalid.credentials")
          + "</font></b>";
      req.setAttribute("msg", userMsg);
    }

    if (validSession)
    { // valid session, forward to new_loc
      // The stored locale is updated before redirecting, and only for a valid session.
      processLocaleAuthenticationUpdate();
      HttpAuthUtil.sendNewLocRedirect(req, res);
      return;
    }
    else
    {
      // test to see if we got errors authenticating
      String errorMsg = authMgr.getErrorMessage();

      // An empty error message counts as no error, so an earlier "msg" attribute, such as the
      // old-password message, is kept.
      boolean errorsExist = (errorMsg != null && errorMsg.length() > 0);

      if (errorsExist)
        req.setAttribute("msg", errorMsg);

      try
      {
        // With true, the auth manager decides how to ask for credentials. With false, the login
        // page is shown directly. Failures from either are wrapped and reach the error page in
        // service.
        if (useViLoginPage)
          authMgr.requestAuthenticate(req, res);
        else
        {
          RequestDispatcher rd = getServletContext().getRequestDispatcher(
              new CustomLoginPageManagerImpl().getLoginPageUrl(req.getServerName(), null));
          rd.forward(req, res);
        }
      }
      catch (Exception e)
      {
        throw new ServletException(e);
      }
    }
  }

  /**
   * Implements an action for checking the password. For now this is
   * equivalent to a login.
   * 
   * @param req
   *          Servlet request object
   * @param res
   *          Servlet response object
   */
  private void doCheckPassword(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
    doLogin(req, res);
  }

  /**
   * Implements an action to start a guest login. For now this is equivalent
   * to a login.
   * 
   * @param req
   *          Servlet request object
   * @param res
   *          Servlet response object
   */
  private void doGuestLogin(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
    doLogin(req, res);
  }

  /**
   * Implements an action to start a login into the Portal using the direct
   * entry into portal parameter. Basically all actions are calling doGuestLogin
   * 
   * @param req
   *          Servlet request object
   * @param res
   *          Servlet response object
   */
  private void doPortalDirectEntry(HttpServletRequest req,
                                   HttpServletResponse res)
      throws ServletException, IOException
  {
    // Check to make sure direct portal entry is enabled
    if (SecurityDbUtil.getPortalDirectEntry())
      doGuestLogin(req, res);
    else
      throw new ServletException(
          getBundle().getString("login.broker.portal.direct.disabled"));
  }

  /**
   * Action for account reconciliation. For now this is equivalent to a login.
   * 
   * @param req
   *          The HTTP servlet request
   * @param res
   *          the HTTP servlet response
   */
  private void doReconcileExternalAccount(HttpServletRequest req,
                                          HttpServletResponse res)
      throws ServletException, IOException
  {
    doLogin(req, res);
  }

  /**
   * Implements an action for logout. This removes the local session.
   * 
   * @param req
   *          Servlet request object
   * @param res
   *          Servlet response object
   */
  private void doLogout(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
    BbSession currentSession = null;
    HttpAuthManager authMgr = new HttpAuthManager(req, res);

    try
    {
      currentSession = BbServiceManager.getSessionManagerService().getSession(
          req);
      if (currentSession.isAuthenticated())
      {
        Id userId = currentSession.getUserId();
        String username = currentSession.getUserName();
        // User id, name and session id are read before invalidateSession, so the logout event can
        // still name them afterwards. getSession() creates an HTTP session if none exists.
        String sessionId = req.getSession().getId();

        Collection<CookieKiller> cookieKillers = ExtensionRegistryFactory
            .getInstance()
            .getExtensions("blackboard.platform.cookieKiller");
        // Registered cookie killers run while the session is still intact, before it is
        // invalidated.
        for (CookieKiller ck : cookieKillers)
          ck.killCookies(req, res);

        authMgr.invalidateSession();

        // The event is recorded only for authenticated sessions, and only after invalidation
        // succeeded. An exception anywhere above skips it.
        createLogoutEvent(userId, username, sessionId);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The redirect runs whether or not the steps above failed, so the user always leaves through
    // the logout page.
    authMgr.logoutRedirect();
  }

  private void createLogoutEvent(Id userId, String username, String sessionId)
  {
    UserEventManagerFactory.getInstance().createLogoutEvent(userId, username,
                                                            Calendar
                                                                .getInstance(),
                                                            sessionId);
  }

  private void doClearPassportCookies(HttpServletRequest request,
                                      HttpServletResponse response)
      throws ServletException, IOException
  {
    // Setups without Passport first go through the regular logout before the Passport cookies are
    // handled.
    if (!HttpAuthManager.isPassport())
      doLogout(request, response);

    // First rewrite the cookies scrambled value with an empty value
    Cookie[] requestCookies = request.getCookies();
    // getCookies returns null when the request has no cookies. An empty array lets the loop below
    // run zero times.
    if (requestCookies == null)
      requestCookies = new Cookie[0];

    int numCookies = requestCookies.length;
    int numPassportCookies = 0;
    for (int i = 0; i < numCookies; i++)
    {
      Cookie currentCookie = requestCookies[i];
      String cookieName = currentCookie.getName();
      if ((cookieName != null)
          && (cookieName.equals("MSPAuth") || cookieName
              .equals("MSPProf")))
      {
        // An empty value with max age 0 asks the browser to delete the cookie. Path and domain are
        // copied because a browser only replaces a cookie with the same name, path and domain.
        // Request cookies usually carry neither, so the path falls back to "/" and no domain is
        // set.
        Cookie resetCookie = new Cookie(cookieName, "");
        String path = currentCookie.getPath();
        if ((path == null) || (path.length() == 0))
          path = "/";
        resetCookie.setPath(path);
        String domain = currentCookie.getDomain();
        if ((domain != null) && (domain.length() > 0))
          resetCookie.setDomain(domain);
        resetCookie.setMaxAge(0);

        response.addCookie(resetCookie);
        numPassportCookies++;
      }
    }

    // Now write out a transparent GIF so the <img />
    // does not display old, unintended image
    response.setStatus(HttpServletResponse.SC_OK);
    // The response is an image so that a page can call this action from an img tag. Cookies are
    // added before any body bytes are written, while headers can still be set.
    response.setContentType("image/gif");
    try
    {
      OutputStream output = response.getOutputStream();
      ConfigurationService configService = BbServiceManager
          .getConfigurationService();
      File baseDir = configService.getBlackboardDir();
      // The leading slash still resolves under baseDir, because File(File, String) treats the
      // child as relative to the parent.
      File gifFile = new File(baseDir, "/docs/images/spacer.gif");
      FileUtil.writeFileToStream(gifFile, output);
    }
    catch (Exception e)
    {
      throw new ServletException(e.getMessage(), e);
    }
  }

  /**
   * Implements an action for relogin.
   * 
   * @param req
   *          The HTTP servlet request
   * @param res
   *          The HTTP servlet response
   */
  private void doRelogin(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
    HttpAuthManager authMgr = new HttpAuthManager(req, res);
    try
    {
      // A failed invalidation is only debug-logged, so relogin always continues to the login step.
      authMgr.invalidateSession();
    }
    catch (Exception e)
    {
      BbServiceManager
          .getLogService()
          .logDebug(
                    "An error occurred while attempting to invalidate the current session",
                    e);
    }

    // After invalidation, doLogin normally finds no valid session and asks for credentials again.
    doLogin(req, res);
  }

  /**
   * Implements an action for login that forwards to the default login page
   * instead of requesting authentication through the auth manager.
   * 
   * @param req
   *          The servlet request object
   * @param res
   *          The servlet response object
   */
  private void doLoginViaDefaultPage(HttpServletRequest req,
                                     HttpServletResponse res)
      throws ServletException, IOException
  {
    // false selects forwarding to the login page instead of requestAuthenticate.
    doLogin(req, res, false);
  }

  /**
   * Using the guest session locale, update the user's stored locale if it
   * differs from the guest session locale.
   */
  private void processLocaleAuthenticationUpdate()
  {
    // Guests are skipped: no user, an unset id, or the exact, case-sensitive user name "guest".
    User user = BbServiceManager.getContextManager().getContext().getUser();

    // make sure only non guest users
    if (user == null || !user.getId().isSet()
        || user.getUserName().equals("guest"))
      return;

    // get the guest session locale and persisted user locale
    String guestLocale = BbServiceManager.getContextManager().getContext()
        .getGuestSessionLocale();
    String userLocale = BbServiceManager.getContextManager().getContext()
        .getUser().getLocale();

    // check if we are ready to persist the users locale
    if (guestLocale == null || guestLocale.length() == 0)
      return;

    // A user with no stored locale is updated whenever a guest locale is present.
    if (userLocale != null && userLocale.equals(guestLocale))
      return;

    // The in-memory user keeps the new locale even if the save below fails.
    user.setLocale(guestLocale);

    try
    {
      UserDbPersister persister = UserDbPersister.Default.getInstance();

      persister.persist(user);

    }
    catch (Exception exc)
    {
      // A failed save is only debug-logged, so login still redirects to new_loc.
      BbServiceManager.getLogService().logDebug(
                                                "processLocaleAuthenticationUpdate()",
                                                exc);
    }
  }

}
