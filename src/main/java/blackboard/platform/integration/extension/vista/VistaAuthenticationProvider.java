/*
 * Authenticates platform users against a remote LMS through its integration SDK, and keeps the SDK
 * sessions and single-sign-on cookies it gets for later requests. login opens an SDK session and
 * stores it in VistaAuthenticationProviderSessionCache. getCookieArray runs an SSO exchange on
 * demand and stores the cookies in cookieCache, and setCookies reconciles cookies coming back from
 * the browser with that cache. Both caches are static and keyed by the user's external id followed
 * by the integration's external id, so all instances share them, and removeSession, logout and the
 * flush methods clear the same keys. checkActivity asks the SDK which of the cached sessions are
 * still alive.
 */
package blackboard.platform.integration.extension.vista;

import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;
import blackboard.platform.integration.PasswordChangeForcedException;
import blackboard.platform.integration.PasswordChangeRequiredException;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.service.IntegrationService;
import blackboard.platform.integration.service.IntegrationSession;
import blackboard.platform.integration.service.IntegrationSettings;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;

import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.integration.common.GlobalContextPoolManager;
import com.webct.platform.sdk.integration.common.GlobalIntegrationPoolManager;
import com.webct.platform.sdk.integration.common.SSOProperties;
import com.webct.platform.sdk.integration.exceptions.IntegrationException;
import com.webct.platform.sdk.integration.poolmgt.AuthPropertiesCache;
import com.webct.platform.sdk.integration.service.AuthenticationService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VistaAuthenticationProvider extends IntegrationProviderImpl
    implements AuthenticationProvider {
  /**
   * These status values come from getPasswordStatus, and login passes them as the message of the
   * password-change exceptions it throws.
   */
  public static final String PASSWORD_OK = "PASSWORD_OK";
  public static final String PASSWORD_EXPIRED = "PASSWORD_EXPIRED";
  public static final String PASSWORD_FORCE_CHANGE = "PASSWORD_FORCE_CHANGE";
  /**
   * setCookies compares this cookie's value between the cached and the incoming cookies before it
   * merges them.
   */
  public static final String LOGIN_LCID_COOKIE = "vista_sso_login_lcid_cookie";
  /**
   * Holds the cookies from the SSO exchange for each user and integration; it is static, so every
   * instance shares it, and flushCaches and removeSession clear it.
   */
  private static ConcurrentHashMap<String, Cookie[]> cookieCache = new ConcurrentHashMap<String, Cookie[]>();
  /**
   * Set to TRUE when getCookieArray stores freshly fetched cookies, and removed when the next
   * getCookieArray call serves them from cache; while it is set, setCookies ignores incoming
   * cookies.
   */
  private static ConcurrentHashMap<String, Boolean> cookieStateCache = new ConcurrentHashMap<String, Boolean>();


  /**
   * Returns true when the SDK login yields a session. Returns false when it yields none, or when
   * any exception other than the password-change ones occurs; those failures are logged and not
   * thrown.
   */
  public boolean login(Id userId, String password) throws PasswordChangeRequiredException,
      PasswordChangeForcedException {

    LogService logger = LogServiceFactory.getInstance();
    IntegrationService intSvc = _integrationService;
    AuthenticationService authSvc = new AuthenticationService();
    IntegrationSettings iSettings = null;
    IntegrationSession iSession = null;

    try {

      // get installation and integration properties required by Integration SDK
      iSession = intSvc.getIntegrationSession(userId);
      iSettings = intSvc.getIntegrationSettings(_integrationId);

      IntegrationTicketImpl iTicket = new IntegrationTicketImpl();
      iTicket.setAuthPropertiesString(iSettings.getAuthenticationProperties());
      iTicket.setInstLcImsId(iSettings.getIntegrationGUID());
      iTicket.setPassword(password);
      
      iTicket.setSSOPropertiesString(iSettings.getSSOProperties());
      // The SDK logs in with the user's name on the remote system, not with the local id.
      iTicket.setUserId(iSession.getRemoteUserName(_integrationId));
      SessionVO sessionVO = null;

      // log in to Integration SDK
      sessionVO = authSvc.login(iTicket);
      if (sessionVO == null) {
        return false;
      }

      // cache SessionVO
      Id intId = _integrationId;
      SessionVO svo;
      // The session is cached before the password status is checked, so it stays cached even when
      // a password-change exception is thrown below.
      svo = VistaAuthenticationProviderSessionCache.put(userId.toExternalString()
          + intId.toExternalString(), sessionVO);
      // An earlier session under this key means a repeat login. removeSession drops it together
      // with its cookies, so the next getCookieArray runs a new SSO exchange, and then the new
      // session is stored again.
      if (svo != null) {
        removeSession(userId, intId);
        VistaAuthenticationProviderSessionCache.put(userId.toExternalString()
            + intId.toExternalString(), sessionVO);
      }
      String passwordStatus = getPasswordStatus(sessionVO);
      if (passwordStatus.equals(PASSWORD_EXPIRED)) {
        throw new PasswordChangeRequiredException(passwordStatus);
      }
      if (passwordStatus.equals(PASSWORD_FORCE_CHANGE)) {
        throw new PasswordChangeForcedException(passwordStatus);
      }
      return true;
    } catch (PasswordChangeRequiredException pce) {
      // Also rethrows PasswordChangeForcedException, a subclass.
      throw pce;
    } catch (Exception ce) {
      logger.logDebug("Error processing login request: ", ce);

      // handle exception
      String msgId = ce.getMessage();

      // Known SDK message ids choose a more specific log entry, and the general error is logged
      // after it in every case.
      if (null != msgId && msgId.equalsIgnoreCase("SDKCTX0008")) {
        LogServiceFactory.getInstance().logWarning(
            SecurityUtil.getBundle().getString("auth.impl.invalid.credentials"));
      } else if (null != msgId && msgId.equalsIgnoreCase("SDKSDK0001")) {
        LogServiceFactory.getInstance().logError(
            SecurityUtil.getBundle().getString("auth.impl.general.error"), ce);
      } else if (null != msgId && msgId.equalsIgnoreCase("SDKCTX0001")) {
        LogServiceFactory.getInstance().logError(
            SecurityUtil.getBundle().getString("auth.impl.general.error"), ce);
      } else if (ce instanceof IntegrationException
          && ((IntegrationException) ce).getMessageID().equals("SDKSDK0003")) {
        LogServiceFactory.getInstance().logError(
            BbServiceManager.getBundleManager().getBundle("vista_integration").getString(
                "cannot.connect.to.lms.error"), ce);

      }
      LogServiceFactory.getInstance().logError(
          SecurityUtil.getBundle().getString("auth.impl.general.error"), ce);
      return false;
    }
  }

  /**
   * Ends the remote session with the cached SSO cookies and tells the browser to drop them.
   * Returns false without a remote call when no cookies are cached, and the finally block still
   * removes the session and cookies in that case.
   */
  public boolean logout(Id userId, HttpServletRequest request, HttpServletResponse response) {
    try {
      AuthenticationService authSvc = new AuthenticationService();
      IntegrationService intSvc = _integrationService;
      IntegrationSession session = intSvc.getIntegrationSession(userId);
      Id intId = _integrationId;

      Cookie cachedCookies[] = (Cookie[]) cookieCache.get(session.getUserId().toExternalString() + intId.toExternalString());
      if (null == cachedCookies) {
        return false;
      }
      // The SDK logout takes HttpClient cookies, so each cached servlet cookie is copied field by
      // field.
      org.apache.commons.httpclient.Cookie cookies[] = new org.apache.commons.httpclient.Cookie[cachedCookies.length];
      for (int i = 0; i < cachedCookies.length; i++) {
        cookies[i] = new org.apache.commons.httpclient.Cookie(cachedCookies[i].getDomain(),
            cachedCookies[i].getName(), cachedCookies[i].getValue());
        cookies[i].setComment(cachedCookies[i].getComment());
        cookies[i].setPath(cachedCookies[i].getPath());
        cookies[i].setSecure(cachedCookies[i].getSecure());
        cookies[i].setVersion(cachedCookies[i].getVersion());

        // A cookie with the same name, an empty value and max age 0, sent with the same domain and
        // path, makes the browser delete its copy.
        Cookie deletedCookie = new Cookie(cachedCookies[i].getName(), "");
        deletedCookie.setDomain(cachedCookies[i].getDomain());
        deletedCookie.setComment(cachedCookies[i].getComment());
        deletedCookie.setPath(cachedCookies[i].getPath());
        deletedCookie.setSecure(cachedCookies[i].getSecure());
        deletedCookie.setVersion(cachedCookies[i].getVersion());
        deletedCookie.setMaxAge(0);
        response.addCookie(deletedCookie);
      }
      String vistaFrontEndUrl = VistaHelper.getFrontEndUrl(_integrationId);
      authSvc.logout(vistaFrontEndUrl, cookies);
    }

    finally {
      // Runs after the early return or an exception as well, so the local entries are cleared
      // whether or not the remote logout ran.
      removeSession(_integrationService.getIntegrationSession(userId).getUserId(), _integrationId);
    }
    return true;
  }

  /**
   * Clears the sessions and cookies of every user, then resets the SDK pool managers and the
   * cached authentication properties.
   */
  public static void flushCaches() {
    VistaAuthenticationProviderSessionCache.clear();
    cookieCache.clear();
    GlobalIntegrationPoolManager.getInstance().reset();
    GlobalContextPoolManager.getInstance().reset();
    AuthPropertiesCache.getInstance().flush();
  }

  /**
   * Lets a new SSO exchange reuse a load-balancer cookie that another integration of the same user
   * already holds. Does nothing when lbCookieName is unset or blank. Otherwise it scans the cached
   * cookies of the user's other integrations, skipping this one, and copies the value of the first
   * cookie with that name into lbCookieValue.
   */
  private void prepareLoadBalancerCookie(IntegrationSession session, SSOProperties ssoProps) {
    String lbCookieName = ssoProps.getProperty("lbCookieName");
    if (lbCookieName == null || lbCookieName.trim().length() <= 0) {
      return;
    }
    String lbCookieValue = null;
    // if we have an lbCookieName, Does another Vista session already have the cookie?
    List<IntegrationSettings> integrations = session.getIntegrations();
    for (IntegrationSettings integrationSetting : integrations) {
      if (integrationSetting.getIntegrationId().equals(_integrationId)) {
        continue;
      }
      Cookie[] cachedCookies = (Cookie[]) (cookieCache.get(session.getUserId().toExternalString()
          + integrationSetting.getIntegrationId().toExternalString()));
      if (cachedCookies != null) {
        for (int i = 0; i < cachedCookies.length; i++) {
          Cookie cookie = cachedCookies[i];
          if (cookie.getName().equals(lbCookieName)) {
            lbCookieValue = cookie.getValue(); 
            ssoProps.setProperty("lbCookieValue", lbCookieValue);
            return;
          }
        }
      }
    }
    // When no such cookie is found, lbCookieValue is set to null.
    ssoProps.setProperty("lbCookieValue", lbCookieValue);
    return;
  }

  /**
   * Returns any security cookies that should be passed in creating a new session
   * 
   * @param userId user's session id
   * @return Cookie object
   */
  public Cookie[] getCookieArray(Id userId) {
    
    IntegrationService intSvc = _integrationService;
    IntegrationSession session = intSvc.getIntegrationSession(userId);
    Cookie cachedCookies[] = cookieCache.get(session.getUserId().toExternalString() + _integrationId.toExternalString());
    // An empty cached array counts as missing and leads to a new SSO exchange.
    if (null != cachedCookies && cachedCookies.length > 0) {
      // Serving cookies from cache clears the freshness flag, so later setCookies calls can merge
      // incoming cookies again.
      cookieStateCache.remove(session.getUserId().toExternalString() + _integrationId.toExternalString(), Boolean.TRUE);
      return cachedCookies;
    }
    
    AuthenticationService authSvc = new AuthenticationService();
    IntegrationSettings iSettings = null;
    IntegrationSession iSession = null;
    try {
      iSession = intSvc.getIntegrationSession(userId);
      iSettings = intSvc.getIntegrationSettings(_integrationId);
    }
    catch (Exception e) {
      BbServiceManager.getLogService().logError("getCookies error", e);
      return new Cookie[0];
    }
    
    IntegrationTicketImpl iTicket = new IntegrationTicketImpl();

    iTicket.setAuthPropertiesString(iSettings.getAuthenticationProperties());
    iTicket.setInstLcImsId(iSettings.getIntegrationGUID());
    iTicket.setSSOPropertiesString(iSettings.getSSOProperties());
    iTicket.setUserId(iSession.getRemoteUserName(_integrationId));
    
    // Writes lbCookieValue into the ticket's SSO properties before userSSO is called.
    prepareLoadBalancerCookie(session, iTicket.getSSOProperties());
    
    org.apache.commons.httpclient.Cookie acookies[] = authSvc.userSSO(iTicket);
    String frontEndCookieDomain = iTicket.getSSOProperties().getProperty("frontEndCookieDomain");
    

    // When frontEndCookieDomain is configured, every cookie's domain is rewritten to it before the
    // array is cached.
    Cookie cookie[] = addCookiesToCache(session.getUserId(), frontEndCookieDomain,
        convertToJavaxCookie(acookies));
    
    // mark the cached cookies as freshly obtained
    cookieStateCache.put(session.getUserId().toExternalString() + _integrationId.toExternalString(), Boolean.TRUE);
    
    return cookie;
  }

  /**
   * Reconciles the given cookies with the cached ones and caches them
   * 
   * @param userId user's session id
   * @param cookies cookies to set
   */
  public void setCookies(Id userId, Cookie[] cookies) {
    // There is nothing to reconcile when this user has no cached cookies for this integration.
    Cookie myCookies[] = cookieCache.get(userId.toExternalString()
        + _integrationId.toExternalString());
    if (myCookies == null) {
      return;
    }
    Boolean cookiesNew = cookieStateCache.get(userId.toExternalString()
        + _integrationId.toExternalString());
    if (cookiesNew != null) {
      // cookies have been refeshed.
      return;
    }
    Cookie myInstLcidCookie = findCookie(LOGIN_LCID_COOKIE, myCookies);
    Cookie yourInstLcidCookie = findCookie(LOGIN_LCID_COOKIE, cookies);
    // Cookies merge only when both sides carry the login LCID cookie with the same value; a
    // missing cookie or a different value leaves the cache unchanged.
    if (myInstLcidCookie == null || yourInstLcidCookie == null) {
      return;
    }
    if (myInstLcidCookie.getValue().equals(yourInstLcidCookie.getValue())) {
      IntegrationSettings iSettings = _integrationService.getIntegrationSettings(_integrationId);
      SSOProperties ssoProperties = new SSOProperties(iSettings.getSSOProperties());
      
      String vistaCookieName = ssoProperties.getProperty("vistaCookieName");
      if (vistaCookieName == null || vistaCookieName.trim().length() == 0) {
        vistaCookieName = "JSESSIONIDVISTA";
      }
      
      String uniqueCookieLength = ssoProperties.getProperty("uniqueCookieLength");
      // Only the first cookieLength characters of the session cookie are compared. 52 is used when
      // uniqueCookieLength is unset, blank or not an integer, and a length of 0 makes any two
      // values match.
      int cookieLength = 52;
      if (uniqueCookieLength != null && uniqueCookieLength.trim().length() > 0) {
        try {
        cookieLength = Integer.parseInt(uniqueCookieLength);
        } catch(NumberFormatException nfe) {
          cookieLength = 52;
        }
        
      }
      // Both arrays must hold the session cookie; values shorter than cookieLength do not match.
      Cookie mySessionID = findCookie(vistaCookieName, myCookies);
      Cookie yourSessionID = findCookie(vistaCookieName, cookies);
      if (mySessionID == null || yourSessionID == null) {
        return;
      }
      String mySessionIDValue = mySessionID.getValue();
      // Example with length 52: a cached and an incoming value that share their first 52
      // characters but differ after them count as the same session, so the incoming cookies are
      // cached unchanged.
      if (mySessionIDValue.regionMatches(0, yourSessionID.getValue(), 0, cookieLength)) { // the unique part of the session is the same
        addCookiesToCache(userId, null, cookies);
      } else {
        // For a different session, the incoming session cookie takes the cached value before the
        // incoming array replaces the cache, so the cached session id is kept; the caller's cookie
        // object is changed as well.
        yourSessionID.setValue(mySessionIDValue);
        addCookiesToCache(userId, null, cookies);
      }
    }
  }

  /**
   * Returns the first cookie whose name equals name exactly, which is case-sensitive, or null for
   * a null array or when nothing matches.
   */
  public static Cookie findCookie(String name, Cookie[] cookies) {
    if (cookies != null)
      for (int i = 0; i < cookies.length; i++) {
        if (cookies[i].getName().equals(name)) {
          return cookies[i];
        }
      }
    return null;
  }

  /**
   * Stores the given array itself as this integration's cached cookies for userId, replacing any
   * earlier entry. Each cookie's domain is first changed in place when frontEndCookieDomain is not
   * null; callers pass null to keep the domains as they are.
   */
  private Cookie[] addCookiesToCache(Id userId, String frontEndCookieDomain, Cookie[] cookies) {
    if (null != frontEndCookieDomain) {
      for (int i = 0; i < cookies.length; i++) {
        cookies[i].setDomain(frontEndCookieDomain);
      }
    }
    cookieCache.put(userId.toExternalString() + _integrationId.toExternalString(), cookies);
    return cookies;
  }
  
  /**
   * @param userId id of the user to get the cookies for
   * @return String Front end domain
   */
  public String getFrontEndCookie( Id userId ) {

    // This call may run an SSO exchange through getCookieArray. The domain is read from the first
    // cookie only, and null is returned when there are no cookies.
    Cookie cookies[] = this.getCookieArray(userId);
    if (cookies.length > 0) {
      return cookies[0].getDomain();
    }

    return null;
  }

  private Cookie[] convertToJavaxCookie(org.apache.commons.httpclient.Cookie apacheCookies[]) {
    Cookie cookie[] = new Cookie[apacheCookies.length];
    for (int i = 0; i < apacheCookies.length; i++) {
      cookie[i] = new Cookie(apacheCookies[i].getName(), apacheCookies[i].getValue());
      cookie[i].setComment(apacheCookies[i].getComment());
      cookie[i].setDomain(apacheCookies[i].getDomain());
      // A max age of -1 keeps each cookie only for the browser session, without storing it.
      cookie[i].setMaxAge(-1);
      cookie[i].setPath(apacheCookies[i].getPath());
      cookie[i].setSecure(apacheCookies[i].getSecure());
      cookie[i].setVersion(apacheCookies[i].getVersion());
    }
    return cookie;
  }

  public Id[] checkActivity(Id userIds[]) {
    return checkHeartbeats(userIds);
  }

  /**
   * Removes only this integration's session and cookies for the user behind the integration
   * session.
   */
  public void flushCachedCredentials(Id userId) {
    IntegrationService intSvc = _integrationService;
    removeSession(intSvc.getIntegrationSession(userId).getUserId(), _integrationId);
  }

  /**
   * Clears every user and every integration, because both caches are static; unlike flushCaches,
   * it leaves the SDK pools alone.
   */
  public void flushCachedCredentials() {
    VistaAuthenticationProviderSessionCache.clear();
    cookieCache.clear();
  }

  /**
   * Drops both cached entries for the key and leaves the freshness flag in cookieStateCache as it
   * is.
   */
  private void removeSession(Id userId, Id intId) {
    VistaAuthenticationProviderSessionCache.remove(userId.toExternalString()
        + intId.toExternalString());
    cookieCache.remove(userId.toExternalString() + intId.toExternalString());
  }

  private String getPasswordStatus(SessionVO sessionVO) {

    // Tool code 1 means an expired password and 2 a forced change; null or any other value means
    // the password is fine.
    String toolCode = sessionVO.getToolCode();

    if (null != toolCode && toolCode.equals("1")) {
      return PASSWORD_EXPIRED;

    } else if (null != toolCode && toolCode.equals("2")) {
      return PASSWORD_FORCE_CHANGE;
    }

    return PASSWORD_OK;
  }

  /**
   * Sends all the looked-up sessions in one heartbeat call, then maps each session it returns back
   * to its user id through the map from convertToSessionVOMap. If the call throws RemoteException,
   * the error is logged and an empty array is returned.
   */
  private Id[] checkHeartbeats(Id[] userIds) {
    AuthenticationService authSvc = new AuthenticationService();
    List<Id> liveUserIds = new ArrayList<Id>();
    List<SessionVO> liveSessions = new ArrayList<SessionVO>();

    // convert from Ids to SessionVOs
    Map<SessionVO, Id> sessionVOMap = convertToSessionVOMap(userIds);

    int j = 0;
    Iterator<SessionVO> sessionVOIterator = sessionVOMap.keySet().iterator();
    SessionVO[] chunk = new SessionVO[sessionVOMap.keySet().size()];
    while (sessionVOIterator.hasNext()) {
      chunk[j] = (SessionVO) sessionVOIterator.next();
      j++;

    }

    try {
      SessionVO chunkLiveSessions[] = authSvc.heartbeat(chunk);
      liveSessions.addAll(Arrays.asList(chunkLiveSessions));
    } catch (RemoteException e) {
      BbServiceManager.getLogService().logError("Exception while checking heartbeat", e);
    }

    Iterator<SessionVO> liveSessionVOIterator = liveSessions.iterator();
    while (liveSessionVOIterator.hasNext()) {
      liveUserIds.add(sessionVOMap.get(liveSessionVOIterator.next()));
    }
    return liveUserIds.toArray(new Id[liveUserIds.size()]);
  }

  /**
   * Skips Id.UNSET_ID and looks up each other id in the session cache under its key for this
   * integration. The sessions are the map keys, so when two ids resolve to the same key, only the
   * later id is kept.
   */
  private Map<SessionVO, Id> convertToSessionVOMap(Id userIds[]) {

    Map<SessionVO, Id> sessionVOMap = new HashMap<SessionVO, Id>();

    for (int i = 0; i < userIds.length; i++) {
      Id userId = userIds[i];
      if (!userId.equals(Id.UNSET_ID)) {
        SessionVO sessionVO = (SessionVO) VistaAuthenticationProviderSessionCache.get(userId
            .toExternalString()
            + _integrationId.toExternalString());
        sessionVOMap.put(sessionVO, userId);
      }

    }

    return sessionVOMap;
  }

  /**
   * Keeps the order of the array; like getCookieArray, this call may start an SSO exchange.
   */
  public Set<Cookie> getCookies(Id userId) {
    return new LinkedHashSet<Cookie>(Arrays.asList(getCookieArray(userId)));
  }

  public void setCookies(Id userId, Set<Cookie> cookies) {
    setCookies(userId, cookies.toArray(new Cookie[cookies.size()]));
  }

  /**
   * Returns the active ids as a new set, so any order or duplicates in the result are lost.
   */
  public Set<Id> checkActivity(Set<Id> userIds) {
    Id[] activeIds = checkActivity(userIds.toArray(new Id[userIds.size()]));
    return (null == activeIds) ? null : new HashSet<Id>(Arrays.asList(activeIds));
  }

  /**
   * Clears only the local session and cookies; unlike the three-argument logout, it sends nothing
   * to the remote system or to the browser.
   */
  public void logout(Id userId) {
    flushCachedCredentials(userId);
  }

  /**
   * Behaves like getFrontEndCookie, so it can also trigger an SSO exchange.
   */
  public String getSharedCookieDomain(Id userId) {
    return getFrontEndCookie(userId);
  }

}
