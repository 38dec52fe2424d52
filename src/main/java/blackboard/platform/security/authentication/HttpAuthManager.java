/*
 * Logs users in and out of a servlet request by passing the work to an authentication module that
 * is chosen at startup. A second integration module is used when the integration logic claims the
 * request. init must run first because it fills the static modules, and the constructor refuses to
 * build without one. validateSession handles the guest, portal and credential cases, then loads
 * the user, rebuilds the session, binds it to the user, refreshes context and posts tracking
 * events; any refusal text stays in a field that getErrorMessage returns. The static helpers build
 * and send login, broker and failure redirects, and report the configured module type.
 */
package blackboard.platform.security.authentication;

import blackboard.base.InitializationException;
import blackboard.data.registry.RegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.session.SessionMonitorServiceFactory;
import blackboard.platform.monitor.session.impl.SessionMonitorImpl;
import blackboard.platform.security.SecurityDbUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.NullSession;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.util.CrossCourseNavHelper;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpAuthManager
{
  public static final String CHALLENGE_TOKEN = "bb.challenge.token";

  HttpServletRequest _req = null;
  HttpServletResponse _res = null;
  /**
   * Reason text from the last validateSession call that refused or failed; it stays null after a
   * clean success.
   */
  String _message;
  /**
   * Set as soon as a non-empty user id is loaded, even if that account is then rejected as
   * internal or unavailable.
   */
  User _user;

  /**
   * Fallback type used by init when the bbconfig.auth.type property is empty.
   */
  static final String DEFAULT_AUTH_TYPE =
    new BaseAuthenticationModule().getAuthType();

  static final String CONFIG_NAME = "authentication";
  static final String CONFIG_DIR = "config/";
  static final String IMPL_CLASS_KEY = "impl";
  static final String USE_CHALLENGE_KEY = "use_challenge";

  /**
   * Shared by every instance and set only by init; INTEGRATION_MODULE stays null when its module
   * cannot be loaded.
   */
  private static HttpAuthModule MODULE = null;
  private static HttpAuthModule INTEGRATION_MODULE = null;

  private BbResourceBundle _bundle = null;
  private static LogService LOG = null;

  /**
   * A failure in the main module is wrapped in InitializationException, while a failure in the
   * integration module is only logged at debug level, so startup still succeeds without it.
   */
  public static void init(ConfigurationService cfg)
    throws InitializationException
  {
    LOG = LogServiceFactory.getInstance();
    try
    {
      String authType = cfg.getBbProperty("bbconfig.auth.type");
      if (StringUtil.isEmpty(authType))
        authType = DEFAULT_AUTH_TYPE;

      MODULE = HttpAuthConfig.getModule(authType);

      // Pre-load ILE authentication module
      try
      {
        // Caught on its own so a missing integration module does not undo the main module loaded
        // above.
        INTEGRATION_MODULE = HttpAuthConfig.getModule("integration");
      }
      catch(Exception e)
      {
        // This module may not be available if this is a non-ILE environment
        LOG.logDebug("system cannot register integration module", e);
      }
    }
    catch(Exception e)
    {
      throw new InitializationException(e.getLocalizedMessage(), e);
    }
  }

  /**
   * Throws a RuntimeException with localized text when init has not set MODULE, so no instance can
   * exist without a module.
   */
  public HttpAuthManager(HttpServletRequest req, HttpServletResponse res)
  {
    _bundle = BundleManagerFactory.getInstance().getBundle("security");

    if (MODULE == null)
      throw new RuntimeException(_bundle.getString("auth.mgr.no.impl"));

    _req = req;
    _res = res;
  }

  /**
   * Returns true at once when the context already holds a non-guest user with a username.
   * Otherwise it picks guest, portal or credential login, loads and checks the account, rebuilds
   * the session and records the outcome. For example, with no current user and action=guest_login
   * while guests are allowed, userId becomes "guest", that account is loaded, the session is
   * recreated and the result is true.
   */
  public boolean validateSession()
  {
    TrackingEventManager trackingMgr = null;
    User currentUser = HttpAuthUtil.getCurrentUser();
    if ((currentUser != null)
        && (StringUtil.notEmpty(currentUser.getUserName()))
        && !currentUser.isGuest())
      return true;

    boolean sessionValidated = false;
    String userId = null;

    boolean portalDirectEntry = SecurityDbUtil.getPortalDirectEntry();

    // The tracking manager is optional; without it, failed logins are not recorded but
    // authentication still runs.
    try {
      trackingMgr = TrackingEventManagerFactory.getInstance();
    } catch (Exception e) {
      LOG.logError("Could not retrieve TrackingEventManager. "
          + "Login events will not be tracked.");
    }

    String userIdParam = getUserIdParam();
    String action = _req.getParameter("action");
    // A guest request comes either from the action guest_login (case-insensitive) or from a
    // user_id parameter of exactly "guest".
    boolean isGuestLogin =
      "guest_login".equalsIgnoreCase(action);
    boolean guestLogin = isGuestLogin
        || "guest".equals(userIdParam);
    boolean isPortalLogin =
         "portal_direct_entry".equalsIgnoreCase(action);
    boolean guestAllowed = SecurityDbUtil.getGuestAllowed();

    // Both refusal branches leave sessionValidated false and fall through to the code after this
    // if/else, where an existing context user can still make the call return true.
    if (guestLogin && !guestAllowed) {
      _message = _bundle.getString("auth.mgr.guest.disabled");
      sessionValidated = false;
    } else if (isPortalLogin && (portalDirectEntry == false)) {
      _message = _bundle.getString("auth.mgr.guest.disabled");
      sessionValidated = false;
    } else {
      try {
        // Only the else branch below assigns userId, and each path through it returns or throws
        // before the code that follows the if/else.
        boolean currentUserIsGuestOrNull = ((null == currentUser)
            || currentUser.isGuest());
        boolean validGuestLogin = guestLogin && guestAllowed;
        boolean validPortalDirectLogin = isPortalLogin
            && portalDirectEntry;
        boolean noActionPortalDirectLogin = portalDirectEntry
            && StringUtil.isEmpty(action);

        if (currentUserIsGuestOrNull && validGuestLogin)
          userId = "guest";
        else {
          try
          {
            IntegrationAuthenticationLogic il =
              IntegrationAuthenticationLogic.getInstance();
            // The user_id parameter decides the module: the integration logic either claims it for
            // INTEGRATION_MODULE or MODULE authenticates. With challenge authentication on, only
            // an error is logged and the integration attempt still goes ahead.
            if(il.invokeIntegrationLogic(userIdParam) == true)
            {
              // Warn when using an ILE with challenge authentication
              String authType = MODULE.getAuthType();
              if(HttpAuthConfig.getInstance(authType).getUseChallenge() == true)
              {
                StringBuilder msg = new StringBuilder();
                msg.append("Challenge authentication (");
                msg.append(String.format("auth.type.%s.use_challenge",authType));
                msg.append(") is enabled - ");
                msg.append("Integrated Learning Environment authentications ");
                msg.append("will never succeed. Please change to false.");
                LOG.logError(msg.toString());
              }

              userId = INTEGRATION_MODULE.doAuthenticate(_req, _res);
            }
            else
              userId = MODULE.doAuthenticate(_req, _res);
          }
          catch(BbCredentialsNotFoundException e)
          {
            // Missing credentials become a guest login only for portal direct entry, meaning an
            // explicit portal_direct_entry action or no action at all with the feature on, and
            // only when no non-guest user is present. In every other case the exception is
            // rethrown to the outer handler, which treats it as empty credentials.
            boolean validPortal = validPortalDirectLogin
               || noActionPortalDirectLogin;

            if (StringUtil.isEmpty(userId) && currentUserIsGuestOrNull
               && validPortal)
              userId = "guest";
            else
              throw e;
          }
        }

        // Same portal fallback for a module that returns an empty id instead of throwing.
        boolean validPortal = validPortalDirectLogin
            || noActionPortalDirectLogin;
        if (StringUtil.isEmpty(userId) && currentUserIsGuestOrNull
            && validPortal)
          userId = "guest";
        // A non-empty id counts as validated here, but loading the account below can still reject
        // it.
        sessionValidated = StringUtil.notEmpty(userId);
        if (sessionValidated) {
          try {
            UserDbLoader userLoader = UserDbLoader.Default.getInstance();
            _user = userLoader.loadByUserName(userId);
            // An account named "integration" may not log in directly; the message differs by
            // whether that account is available.
            if (isInternalUser(_user)) {
              if (_user.getIsAvailable())
                throw new BbSecurityException(_bundle.getString("auth.impl.no.snapshot"));
              else
                throw new BbSecurityException(_bundle.getString("auth.impl.invalid.credentials"));
            }

            if (!_user.getIsAvailable())
              throw new BbSecurityException(_bundle.getString("auth.impl.access.disabled"));
          } catch (BbSecurityException be) {
            // Both catches return false directly, which skips the failed-login tracking event and
            // the guest-session drop at the end of the method.
            _message = be.getMessage();
            LOG.logDebug(_message, be);
            return false;
          } catch (Exception e) {
            _message = "Unable to retrieve user record from the database.";
            LOG.logDebug(_message, e);
            return false;
          }
        }

        // At this point the user being authenticated is known to exist on the
        // system, so any additional work for that user belongs here.

        if (sessionValidated && (_user != null) && _user.getId().isSet()) {
          recreateSession(_req, _res);
          requestValidation(_user, _req);
        }

        // Notify the session monitor of the new session
        if(sessionValidated)
        {
          // The monitor is told about whatever session exists after the rebuild; safeGetSession
          // may yield null, which is skipped.
          SessionMonitorImpl m = (SessionMonitorImpl) SessionMonitorServiceFactory.getInstance().getMonitor();
          if(m.isMonitoring())
          {
            BbSession s = BbSessionManagerServiceFactory.getInstance().safeGetSession(_req, _res);
            if(null != s)
              m.handleSessionStarted(s);
          }
        }

        return sessionValidated;
      } catch (RuntimeException e) {
          // Runtime exceptions are rethrown rather than turned into a false result.
          LOG.logError("Encountered runtime exception; unable to proceed with authentication.",
              e);
          throw e;
      } catch (Exception e) {
        // Checked exceptions become a localized _message and a false result.
        LOG.logInfo(null == _message ? "" : _message, e);
        sessionValidated = false;

        boolean emptyCredentials = false;
        if (e instanceof BbAuthenticationFailedException) {
          String message = e.getMessage();

          // This exact exception message is shown as an invalid-username message. Other non-empty
          // messages pass through unchanged, and an empty one becomes the invalid-credentials
          // text.
          if ("Specified object not found.".equals(message)) {
            _message = _bundle.getString("auth.impl.invalid.username");
          } else if (StringUtil.notEmpty(message)) {
            _message = message;
          } else {
            _message = _bundle.getString("auth.impl.invalid.credentials");
          }
        } else if (e instanceof BbCredentialsNotFoundException) {
          emptyCredentials = true;
          _message = _bundle.getString("auth.impl.no.credentials");
        } else if (e instanceof BbSecurityException) {
          _message = _bundle.getString("security.exception") + ": "
              + e.getMessage();
        }

        // Missing credentials post no failed-login event. Otherwise the data reads, for example,
        // "Login failed for userid guest : <message>" when both the id and the message are set.
        if ((trackingMgr != null) && !emptyCredentials) {
          TrackingEvent failedLogin = new TrackingEvent();
          failedLogin.setType(TrackingEvent.Type.LOGIN_ATTEMPT);
          String eventData = "Login failed";
          if ((userId != null) && (userId.length() > 0))
            eventData += " for userid " + userId;
          if (_message != null)
            eventData += " : " + _message;
          failedLogin.setData(eventData);
          failedLogin.setSessionId(RDBMSAuthUtil.getSessionId(_req));
          failedLogin.setStatus(TrackingEvent.Status.FAILURE);
          trackingMgr.postTrackingEvent(failedLogin);
        } else if (!emptyCredentials) {
          LOG.logDebug("Unable to post tracking event for failed login for user "
              + userId);
        }
        return sessionValidated;
      }
    }

    // Reached only from the two refusal branches. Any current user, guest included, first turns
    // the result true.
    boolean contextUserAvailable = currentUser != null;
    if (!sessionValidated)
      sessionValidated = contextUserAvailable;

    // A refused login on top of a guest session drops that session
    if (StringUtil.notEmpty(_message) && contextUserAvailable
        && currentUser.isGuest()) {
      // For example, a guest session that requests guest_login while guests are disabled ends with
      // false and a logged-out session.
      sessionValidated = false;
      invalidateSession();
    }
    return sessionValidated;
  }

  /**
   * A NullSession means there is no real session to replace. Otherwise the old session is removed
   * and cleared from the request, and safeGetSession is then called on the cleared request.
   */
  protected static void recreateSession(HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    BbSessionManagerServiceEx m = BbSessionManagerServiceExFactory.getInstance();
    BbSession current = m.getSession(request);
    if(!(current instanceof NullSession))
    {
      m.removeSession(current);
      m.setSession(request, null);
      m.safeGetSession(request, response);
    }
  }

  /**
   * The steps run in order: bind the session to the username, refresh the context so it sees that
   * binding, update the last login time, then post a success event. Portal direct entry logins
   * post no event and fall into the debug branch.
   */
  protected static void requestValidation(User user, HttpServletRequest request)
      throws Exception
  {
    String userId = user.getUserName();

    associateSessionWithUser(userId, request);

    ContextManagerServerImpl ctxMgr =
        (ContextManagerServerImpl) ContextManagerFactory.getInstance();
    ctxMgr.refreshContext(request);

    AuthDbUtil.updateLastLoginTime(userId);

    TrackingEventManager trackingMgr =
        TrackingEventManagerFactory.getInstance();

    String action = request.getParameter("action");
    boolean portalLogin =
        "portal_direct_entry".equalsIgnoreCase(action);
    if ((trackingMgr != null) && !portalLogin) {
      TrackingEvent successfulLogin = new TrackingEvent();
      successfulLogin.setType(TrackingEvent.Type.LOGIN_ATTEMPT);
      successfulLogin.setData("Login succeeded.");
      successfulLogin.setSessionId(RDBMSAuthUtil.getSessionId(request));
      successfulLogin.setUserId(user.getId());
      trackingMgr.postTrackingEvent(successfulLogin);
    } else {
      LOG.logDebug("Unable to post tracking event for successful login for user "
          + userId);
    }
  }

  protected static void associateSessionWithUser(String userId,
      HttpServletRequest request) throws BbAuthenticationFailedException,
      BbSecurityException
  {
    // SessionStub reads the session from the request and carries out the binding; its failures
    // surface as the declared security exceptions.
    SessionStub sessionStub = new SessionStub(request);
    sessionStub.associateSessionWithUser(userId);
  }

  /**
   * The integration logic decides from the request whether INTEGRATION_MODULE or MODULE issues the
   * authentication request.
   */
  public void requestAuthenticate(HttpServletRequest request,
                                  HttpServletResponse response)
    throws BbSecurityException
  {
    IntegrationAuthenticationLogic il =
      IntegrationAuthenticationLogic.getInstance();
    if(il.isIntegratedRequestAuthenticate(request))
      INTEGRATION_MODULE.requestAuthenticate(request, response);
    else
      MODULE.requestAuthenticate(request, response);
  }

  /**
   * Returns "new_loc=" followed by newLoc encoded with URLUTF8Encoder, ready to append after "?"
   * in a URL.
   */
  public static String createNewLocParam(String newLoc)
  {
    String param = "new_loc" + "="
        + URLUTF8Encoder.encode(newLoc);
    return param;
  }

  /**
   * For example, the URI "/x" with query "a=1" gives "/x?a=1"; with no query it gives "/x"; an
   * empty or null URI gives null. The inner else pairs with the query check.
   */
  public static String getCurrentLoc(HttpServletRequest request)
  {
    String requestUri = request.getRequestURI();
    String queryString;
    queryString = request.getQueryString();

    if ((requestUri != null) && (requestUri.length() > 0))
      if ((queryString != null) && (queryString.length() > 0))
        return requestUri + "?" + queryString;
      else
        return requestUri;
    return null;
  }

  /**
   * The user id is captured before logout so the LOGOUT event can still name the user; a context
   * failure throws before anything is logged out. Any failure during logout or its checks is only
   * logged and leaves the event text "Logout failed".
   */
  public void invalidateSession()
  {
    // get information from current session
    String trackingMsg = "Logout failed";
    TrackingEventManager trackingMgr = null;
    ContextManager ctxMgr = null;
    Context ctx = null;
    Id userId = null;

    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      ctx = ctxMgr.getContext();
      userId = ctx.getUserId();
    }
    catch(Exception e)
    {
      LOG.logDebug("Could not retrieve current context information.", e);
      throw new RuntimeException("Could not retrieve current context information.");
    }

    try
    {
      // invalidate session, including any access-provider-specific session info
      MODULE.doLogout(_req, _res);

      IntegrationAuthenticationLogic il =
        IntegrationAuthenticationLogic.getInstance();
      if(il.isIntegrationDelegationEnabled())
        INTEGRATION_MODULE.doLogout(_req, _res);

      // Read before the context refresh and used both for the username check and for the monitor.
      BbSession sessionPostLogout =
        BbSessionManagerServiceFactory.getInstance().getSession(_req);

      // refresh context to check for null user (do not remove session in this
      // call; we check user)
      ((ContextManagerServerImpl) ctxMgr).refreshContext(_req);

      // validate results
      User shouldNotBeInContext = ctxMgr.getContext().getUser();
      // Logout counts as successful only when neither the refreshed context nor the session still
      // holds a non-guest user.
      if((null != shouldNotBeInContext)
         && (!shouldNotBeInContext.isGuest()))
        throw new BbSecurityException(_bundle.getString("auth.impl.session.invalidation.failure"));

      String sessionUserName = sessionPostLogout.getUserName();
      if((StringUtil.notEmpty(sessionUserName))
         && (!"guest".equals(sessionUserName)))
        throw new BbSecurityException(_bundle.getString("auth.impl.session.invalidation.failure"));

      // The monitor hears of the ended session only when every check above passed.
      SessionMonitorImpl m = (SessionMonitorImpl) SessionMonitorServiceFactory.getInstance().getMonitor();
      if(m.isMonitoring())
        m.handleSessionEnded(sessionPostLogout);

      trackingMsg = "Logout succeeded";
    }
    catch(Exception e)
    {
      LOG.logDebug("Failed to log user out of current session.", e);
    }

    try
    {
      trackingMgr = TrackingEventManagerFactory.getInstance();
    }
    catch(Exception e)
    {
      LOG.logDebug("Could not retrieve event-tracking service.");
    }

    // put tracking event into database
    if(trackingMgr != null)
    {
      TrackingEvent logout = new TrackingEvent();
      logout.setType(TrackingEvent.Type.LOGOUT);
      logout.setData(trackingMsg);
      if(userId != null)
        logout.setUserId(userId);
      trackingMgr.postTrackingEvent(logout);
    }
    else
    {
      LOG.logDebug("Unable to post LOGOUT tracking event; event-tracking service is not available.");
    }
  }

  /**
   * send user to the logout location
   * @throws IOException
   */
  public void logoutRedirect() throws IOException
  {
    HttpAuthUtil.sendLogoutRedirect(_req, _res);
  }

  /**
   * Send the user to the location given by the new_loc request parameter.
   *
   * @param req
   * @param res
   * @throws IOException
   */
  public static void sendLoginRedirect(HttpServletRequest req, HttpServletResponse res) throws IOException
  {
    // new_loc may be absent, in which case null is passed on unchanged.
    String newLoc = req.getParameter("new_loc");
    sendRedirect(req, res, newLoc);
    return;
  }

  /**
   * Send the user to some failure location.
   * @param req
   * @param res
   * @throws IOException
   */
  public static void sendAccessDeniedRedirect(HttpServletRequest req, HttpServletResponse res) throws IOException
  {
    // A failure URL from CrossCourseNavHelper takes precedence; without one, the request's new_loc
    // is used.
    String redirectUrl = CrossCourseNavHelper.getFailureRedirectUrl(req, null);

    if (redirectUrl != null)
    {
      res.sendRedirect(redirectUrl);
      return;
    }

    sendLoginRedirect(req, res);
  }


  /**
   * Should be used if you are brokering a request to an external authentication providers
   * @param request
   * @param response
   * @param returnLoc
   * @throws IOException
   */
  public static void sendBrokerRedirect(HttpServletRequest request, HttpServletResponse response, String returnLoc)
      throws IOException
  {
    // Uses the login URI from the registry and asks it to return to returnLoc, or to the current
    // request location when returnLoc is null or empty.
    String loginURL = getLoginUri() + "?";

    if (returnLoc == null || returnLoc.length() == 0)
      loginURL += createNewLocParam(getCurrentLoc(request));
    else
      loginURL += createNewLocParam(returnLoc);

    sendRedirect(request, response, loginURL);
  }

  public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, String returnLoc)
      throws IOException
  {
    HttpAuthUtil.sendRedirect(request, response, returnLoc);
  }

  /**
   * Returns null before init has run.
   */
  public static String getAuthType()
  {
    if (MODULE != null)
      return MODULE.getAuthType();

    return null;
  }

  /**
   * Compares the configured type with the type reported by a freshly built module; returns false
   * before init. isLdap, isDatatel and isExternalAuth follow the same pattern.
   */
  public static boolean isDefault()
  {
    if (MODULE == null)
      return false;

    boolean value = getAuthType().equals(new BaseAuthenticationModule().getAuthType());
    return value;
  }

  public static boolean isLdap()
  {
    if (MODULE == null)
      return false;

    boolean value = getAuthType().equals(new LDAPAuthModule().getAuthType());
    return value;
  }

  /**
   * @return whether the configured authentication type is "passport"
   */
  public static boolean isPassport()
  {
    if (MODULE == null)
      return false;

    // Compares against a literal rather than a module instance.
    return "passport".equals(getAuthType());
  }

  public static boolean isDatatel()
  {
    if (MODULE == null)
      return false;

    boolean value = getAuthType().equals(new DatatelAuthModule().getAuthType());
    return value;
  }

  public String getErrorMessage()
  {
    return _message;
  }

  public static boolean isExternalAuth()
  {
    if (MODULE == null)
      return false;

    boolean value = getAuthType().equals(new ExternalAuthModule().getAuthType());
    return value;
  }

  /**
   * A fixed relative page; unlike getLoginUri, it does not consult the registry.
   */
  public static String getDefaultLoginUri()
  {
    return "login.jsp";
  }

  /**
   * Reads the "url_to_login" registry entry only when a context exists, and returns null when
   * there is no context or no entry. Any exception becomes a RuntimeException with localized text.
   */
  private static String getLoginUri()
  {
    String loginUri = null;
    try
    {
      ContextManager ctxMgr;

      ctxMgr = ContextManagerFactory.getInstance();
      Context ctx = ctxMgr.getContext();

      if (ctx != null)
      {
        SystemRegistryEntryDbLoader sysRegLoader = SystemRegistryEntryDbLoader.Default.getInstance();
        RegistryEntry registryEntry = sysRegLoader.loadByKey("url_to_login");

        if (registryEntry != null)
        {
          loginUri  = registryEntry.getValue();
        }
      }
      return loginUri;
    }
    catch (Exception e)
    {
      BbResourceBundle bundle =
          BundleManagerFactory.getInstance().getBundle("security");
      throw new RuntimeException(bundle.getString("security.context.mgr.unavailable"));
    }
  }

  /**
   * Generates a challenge token for the next login attempt.
   * @return The challenge token if successful, null if not, empty string if
   *         challenge authentication isn't configured.
   */
  public String generateChallenge()
  {
    try
    {
      HttpAuthConfig cfg = HttpAuthConfig.getInstance(MODULE.getAuthType());
      // An unreadable configuration is treated the same as challenge being disabled.
      if(!cfg.getUseChallenge())
        return "";
    }
    catch(Exception e)
    {
      // treat an unreadable configuration as challenge not supported
      return "";
    }

    String token = RDBMSAuthUtil.generateChallenge();

    try
    {
      // The token is stored under the request's session id, and -1 stays as the value only when no
      // id is read.
      int sessionId = -1;
      SessionStub sessionStub = new SessionStub(_req);
      if(null != sessionStub)
        sessionId = sessionStub.getSessionId();
      RDBMSAuthUtil.persistChallengeToken(token,sessionId);
    }
    catch(BbSecurityException e)
    {
      LogServiceFactory.getInstance().logDebug("Error occurred while attempting to generate challenge", e);
      // When persisting fails, null is returned and the unsaved token is dropped.
      return null;
    }

    return token;
  }

  private static boolean isInternalUser(User user)
  {
    // Only a persisted account named "integration" counts; a null user or one without an id does
    // not.
    return ((null != user)
         && (user.getId().isSet())
         && ("integration".equals(
             user.getUserName())));
  }

  private String getUserIdParam()
  {
    return _req.getParameter("user_id");
  }

  /**
   * Null until validateSession loads an account; it may hold a user that was then refused.
   */
  public User getAuthenticationAccount()
  {
    return _user;
  }
}
