package blackboard.platform.servlet;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.util.StringUtil;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.security.SecurityUtil;
import org.apache.tomcat.util.http.ServerCookie;

/**
 * Static utility class to create Blackboard style cookies and persist them to the 
 * Http Servlet Response
 */
public class SessionCookieUtil
{
  /**
   * 15 years of 365 days: 15 × 365 × 86400 = 473040000 seconds. Leap days are not counted.
   */
  public static final int LONG_COOKIE_TIMEOUT = 473040000; // 15 years in seconds
  private static final boolean COOKIE_HTTP_ONLY = true;
  public static final String SET_COOKIE = "Set-Cookie";
  /**
   * System registry key that switches session cookies to the long timeout. If the key is absent,
   * cookies last only for the browser session.
   */
  private static final String PERSISTENT_COOKIE_KEY = "bbcms_auth_use_persist_cookies";

  /**
   * Method to add the session cookies to the response. The values of any session cookies
   * already present on the request are used; otherwise the given id is used.
   * 
   * @param request
   * @param response
   * @param id
   */
  public static void addSessionCookie(HttpServletRequest request, HttpServletResponse response, String id)
  {
    // Values of session cookies already on the request take precedence, so an existing session
    // keeps its cookie values. The given id is used only for a cookie the request lacks, so with
    // neither cookie present both get the same id.
    Cookie nonSecCookie = RequestSessionFilter.getSessionCookie(request, false);
    Cookie secCookie = RequestSessionFilter.getSessionCookie(request, true);
    addSessionCookie(request, response, SessionCookieUtil.getCookieValue(nonSecCookie, id),
                                        SessionCookieUtil.getCookieValue(secCookie, id));
  }


  /**
   * This method will add the session cookies for the given session to the response: the
   * session id hash in the session_id cookie and, on https requests, the secure session id
   * hash in the s_session_id cookie
   * @param request
   * @param response
   * @param session
   */
  public static void addSessionCookie(final HttpServletRequest request, final HttpServletResponse response, final BbSession session)
  {
    addSessionCookie(request, response, session.getBbSessionIdMd5(), session.getBbSecureSessionIdMd5());
  }
  
  /**
   * Method to create the session cookies in the servlet response object. The non-secure
   * session cookie is always added; the secure session cookie is only added when the
   * request is https.
   * 
   * @param request 
   * @param response 
   * @param sessionId the MD5 hash of the session id
   * @param secureSessionId the MD5 hash of the secure session id
   */
  private static void addSessionCookie(final HttpServletRequest request, final HttpServletResponse response, final String sessionId,
      final String secureSessionId)
  {
    // The non-secure cookie goes first. s_session_id is only written on https requests, so it is
    // never issued in reply to a plain http request.
    addSessionCookie(request, response, sessionId, false);
    //only ever set the secure session if it exists, and this is the https request
    if (isSecure(request))
    {
      addSessionCookie(request, response, secureSessionId, true);
    }
  }

  /**
   * Method that will add the session cookie into the response
   * 
   * @param request
   * @param response
   * @param sessionCookies a map of normal and secure session hashes. Key should be session_id or s_session_id
   */
  public static void addSessionCookie(final HttpServletRequest request, final HttpServletResponse response, final Map<String, String> sessionCookies)
  {
    // Unlike the other overloads, this one writes both cookies whatever the request scheme.
    addSessionCookie(request, response, sessionCookies.get("session_id"), false);
    addSessionCookie(request, response, sessionCookies.get("s_session_id"), true);
  }
  
  /**
   * Method to just create a single cookie into the reponse object
   * 
   * @param request
   * @param response
   * @param id
   * @param isSecure is this a secure s_session_id cookie
   */
  private static void addSessionCookie(final HttpServletRequest request, final HttpServletResponse response, final String id, final boolean isSecure)
  {
    // An empty id writes no header at all, so a missing hash simply leaves that cookie unset.
    if (StringUtil.notEmpty(id))
    {
      Cookie c = SessionCookieUtil.buildSessionCookie(id, isSecure);
      // The header is written by hand instead of with addCookie so that HttpOnly can be included.
      // addHeader appends, so session_id and s_session_id can both be sent in one response.
      response.addHeader(SET_COOKIE, getHeaderFromCookie(c));
    }
  }

  /**
   * Builds the Set-Cookie header value for the cookie, marking it HttpOnly
   * 
   * @param cookie
   * @return header value for set-cookie
   */
  private static String getHeaderFromCookie(final Cookie cookie) {
    // Declared final so the privileged block below can append to it.
    final StringBuffer header = new StringBuffer();
    // With Tomcat package protection on, the call into Tomcat's ServerCookie has to run inside a
    // privileged block. Both branches build the same header.
    if (SecurityUtil.isPackageProtectionEnabled()) {
      AccessController.doPrivileged(new PrivilegedAction<Object>() {
        @Override
        public Object run() {
          ServerCookie.appendCookieValue
            (header, cookie.getVersion(), cookie.getName(), cookie.getValue(),
             cookie.getPath(), cookie.getDomain(), cookie.getComment(),
             cookie.getMaxAge(), cookie.getSecure(), COOKIE_HTTP_ONLY);
          return null;
        }
      });
    } else {
      ServerCookie.appendCookieValue
        (header, cookie.getVersion(), cookie.getName(), cookie.getValue(),
         cookie.getPath(), cookie.getDomain(), cookie.getComment(),
         cookie.getMaxAge(), cookie.getSecure(), COOKIE_HTTP_ONLY);
    }
    return header.toString();
  }
  
  /**
   * Method to determine if a request uses https
   * 
   * @param request
   * @return
   */
  public static boolean isSecure(final HttpServletRequest request)
  {
    return request.isSecure();
  }
  
  /**
   * Return the value of the cookie. If the cookie is null just return the default value
   * 
   * @param cookie
   * @param def
   * @return
   */
  private static String getCookieValue(final Cookie cookie, final String def)
  {
      // A null cookie yields the default, so the caller's id fills in for an absent cookie.
      return null == cookie ? def : cookie.getValue();
  }
  
  /**
   * Method to examine the request of whether to return the BbSession or BbSecureSession
   * hashed ids
   * 
   * @param request
   * @param bbSession
   */
  public static String getSessionId(final HttpServletRequest request, BbSession bbSession)
  {
    // https requests use the secure hash and all others the plain one, matching the cookie written
    // for each scheme.
    return isSecure(request) ? bbSession.getBbSecureSessionIdMd5() : bbSession.getBbSessionIdMd5();
  }
  
  /**
   * Method to just return the name of the cookie based on whether it is the
   * secure version or not.
   * @param isSecure
   */
  private static String getCookieName(boolean isSecure)
  {
    return isSecure ? "s_session_id" : "session_id";
  }

  
  /**
   * Method to build our cookie object with all the appropriate settings required.
   *
   * @param sessionId - the MD5 hash to use as the cookie value
   * @param isSecure - denotes whether this is the secure session id
   * @return
   */
  public static Cookie buildSessionCookie(String sessionId, final boolean isSecure)
  {
    Cookie sessionCookie = new Cookie(getCookieName(isSecure), sessionId);    
    sessionCookie.setPath("/");

    //a system registry key decides whether persistent cookies are used
    boolean usePersistentCookie = false;
    try
    {
      // A registry failure is logged and falls back to a browser-session cookie, so building the
      // cookie never fails on it.
      usePersistentCookie = usePersistentContentSystemCookies();
    }
    catch(PersistenceException pe)
    {
      final String msg = String.format("Exception occurred while getting %s", PERSISTENT_COOKIE_KEY);
      LogServiceFactory.getInstance().logError(msg, pe);
    }
    
    if (usePersistentCookie)
    {
      sessionCookie.setMaxAge(LONG_COOKIE_TIMEOUT);
    }
    else
    {
      // Make a non persistent cookie so that they reset when the user's browser closes
      sessionCookie.setMaxAge(-1);
    }
    //Only set the secure flag on s_session_id cookies
    if (isSecure)
    {
      // Secure keeps the browser from sending s_session_id over plain http.
      sessionCookie.setSecure(true);
    }
    return sessionCookie;
  }

  /**
   * Method to load the bbcms_auth_use_persist_cookies from the system registry. 
   * If it is set to true, we will return it and the sessions cookies will use the big timeout. 
   * If the key doesn't exist just return false. 
   * 
   * @return boolean
   * @throws PersistenceException
   */
  private static boolean usePersistentContentSystemCookies() throws PersistenceException
  {
    try
    {
      SystemRegistryEntryDbLoader regLoader = SystemRegistryEntryDbLoader.Default.getInstance();
      SystemRegistryEntry csCookieKey = regLoader.loadByKey(PERSISTENT_COOKIE_KEY);
      // Boolean.valueOf is true only for "true" in any case. Any other value, null included, gives
      // false.
      return Boolean.valueOf(csCookieKey.getPersistentValue());
    }
    catch(KeyNotFoundException knfe)
    {
      //do nothing. This will result in a non-persistent cookie
    }
    return false;
  }
}
