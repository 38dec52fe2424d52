/*
 * Authenticates users against a CE4 server and supplies its single sign-on cookies, caching them
 * per user and integration. login checks a password through the remote authenticateUser call and
 * turns its status code into a result or an exception. getCookieArray serves cached cookies while
 * they are unexpired. Otherwise it fetches a cookie string, parses it into cookies for the
 * front-end domain and caches them for a configured number of seconds. The cache is a static map
 * shared by all instances, so flushCaches and flushCachedCredentials() empty it for every user and
 * integration.
 */
package blackboard.platform.integration.extension.ce4;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.integration.PasswordChangeForcedException;
import blackboard.platform.integration.PasswordChangeRequiredException;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.service.IntegrationServiceFactory;
import blackboard.platform.integration.service.IntegrationSession;
import blackboard.platform.integration.service.IntegrationSettings;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.InvalidCredentialsException;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import com.webct.cms.pdk.context.gen.Session;
import com.webct.cms.pdk.integration.client.IntegrationPDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CE4AuthenticationProvider extends IntegrationProviderImpl implements AuthenticationProvider
{
  // Default number of seconds the cookies are cached for.
  private static final String COOKIE_TIMEOUT_DEFAULT = "60";

  /**
   * Pairs a cookie array with the time it stops being served, fixed at construction as now plus
   * the given seconds.
   */
  static private class CookieContainer
  {
    protected Cookie[] _cookies;
    protected Calendar _expiryTime;

    private CookieContainer(Cookie[] cookie, int seconds)
    {
      _cookies = cookie;
      _expiryTime = Calendar.getInstance();
      _expiryTime.add(Calendar.SECOND, seconds);
    }

    /**
     * Accepts null so that callers can pass a cache miss straight in.
     */
    private static boolean isValid(CookieContainer cookie)
    {
      if (cookie == null)
      {
        return false;
      }
      else
      {
        return cookie.isValid();
      }
    }

    private Cookie[] getCookies()
    {
      return _cookies;
    }

    private boolean isValid()
    {
      // An empty array counts as invalid, so a cached empty result never stops the next call from
      // fetching again.
      if (_cookies == null || _cookies.length == 0)
      {
        return false;
      }

      return !isExpired();
    }

    private boolean isExpired()
    {
      Calendar now = Calendar.getInstance();
      // With 60 seconds, a container built at time T is still valid at T+59s and expired just
      // after T+60s.
      if (now.after(_expiryTime))
      {
        return true;
      }
      return false;
    }
  }

  static private class CookieCache
  {
    /**
     * Static, so entries outlive provider instances and are shared by all threads; the concurrent
     * map handles simultaneous access.
     */
    private static ConcurrentHashMap<String, CookieContainer> _cookieCache = new ConcurrentHashMap<String, CookieContainer>();

    private static void clear()
    {
      _cookieCache.clear();
    }

    private static String makeKey(Id integrationId, Id userId)
    {
      // The key is the user id's external string followed by the integration id's.
      return userId.toExternalString() + integrationId.toExternalString();
    }

    private static void put(Id integrationId, Id userId, CookieContainer cookieContainer)
    {
      _cookieCache.put(makeKey(integrationId, userId), cookieContainer);
    }

    private static CookieContainer get(Id integrationId, Id userId)
    {
      return _cookieCache.get(makeKey(integrationId, userId));
    }

    private static CookieContainer remove(Id integrationId, Id userId)
    {
      return _cookieCache.remove(makeKey(integrationId, userId));
    }
  }

  /**
   * Status values returned by authenticateUser, matched in login's switch.
   */
  private static final int FAILURE = 0;

  private static final int SUCCESS = 1;

  private static final int PASSWORD_EXPIRED = 2;

  private static final int PASSWORD_FORCED = 3;

  public boolean login(Id userId, String password) throws PasswordChangeRequiredException, PasswordChangeForcedException
  {
    IntegrationSession iSession = null;
    Session session = null;
    // Fetched outside the try, so a failure here propagates instead of making login return false.
    iSession = _integrationService.getIntegrationSession(userId);
    try
    {
      session = CE4Helper.getTrustedSession(_integrationId);

      IntegrationPDK intsvc = CE4Helper.getIntegrationPDK(_integrationId);
      int result = intsvc
          .authenticateUser(session, iSession.getRemoteUserName(_integrationId), password);
      switch (result)
      {
      case FAILURE:
        // This is thrown inside the try, so the generic handler below catches it, and wrong
        // credentials make login return false rather than throw.
        throw new InvalidCredentialsException(SecurityUtil.getBundle()
            .getString("auth.impl.invalid.credentials"));
      case SUCCESS:
        break;
      case PASSWORD_EXPIRED:
        throw new PasswordChangeRequiredException("Password has expired.");
      case PASSWORD_FORCED:
        throw new PasswordChangeForcedException("Password must be changed on first login.");
      default:
        LogServiceFactory.getInstance().logWarning("Unknown result status:" + result);
        return false;
      }
    }
    catch (PasswordChangeForcedException pce)
    {
      // The two password exceptions are rethrown before the generic catch, which would otherwise
      // swallow them and return false.
      throw pce;
    }
    catch (PasswordChangeRequiredException pce)
    {
      throw pce;
    }
    catch (Exception exc)
    {
      BbServiceManager.getLogService().logDebug("login", exc);
      return false;
    }

    // Only a SUCCESS status reaches here. Dropping the cached cookies makes the next
    // getCookieArray fetch fresh ones.
    removeSession(userId);
    return true;
  }

  public boolean logout(Id userId, HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      IntegrationSession session = _integrationService.getIntegrationSession(userId);
      // With no cached cookies there is nothing to expire on the client, so false is returned; the
      // finally block still removes the entry.
      CookieContainer cachedCookies = CookieCache.get(_integrationId, session.getUserId());
      if (null == cachedCookies || null == cachedCookies.getCookies())
      {
        return false;
      }

      // Expire every cached cookie on the client
      for (Cookie cookie : cachedCookies.getCookies())
      {
        // A blank copy with the same name, domain, path, secure flag and version, and a max age of
        // 0, tells the browser to delete the original cookie.
        Cookie deletedCookie = new Cookie(cookie.getName(), "");
        deletedCookie.setDomain(cookie.getDomain());
        deletedCookie.setComment(cookie.getComment());
        deletedCookie.setPath(cookie.getPath());
        deletedCookie.setSecure(cookie.getSecure());
        deletedCookie.setVersion(cookie.getVersion());
        deletedCookie.setMaxAge(0);
        response.addCookie(deletedCookie);
      }

      // Clears the whole static cache for every user and integration, not just this user.
      flushCaches();
    }
    finally
    {
      // Runs even when returning false or on an exception, so the user's entry is gone either way.
      removeSession(_integrationService.getIntegrationSession(userId).getUserId());
    }

    return true;
  }

  public static void flushCaches()
  {
    CookieCache.clear();
  }

  public Cookie[] getCookieArray(Id userId)
  {
    try
    {
      // Users not linked to an integration get no cookies, and neither does a persistence error.
      if (!UserLmsIntegrationDbLoader.Default.getInstance().isIntegrated(userId))
      {
        return new Cookie[0];
      }
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError(
          "Error trying to check if user integrated: " + userId, e);
      return new Cookie[0];
    }

    IntegrationSession iSession = _integrationService.getIntegrationSession(userId);
    CookieContainer cachedCookies = CookieCache.get(_integrationId, iSession.getUserId());
    // A cached, non-empty, unexpired array is returned as is, the same array instance each time.
    if (CookieContainer.isValid(cachedCookies))
    {
      return cachedCookies.getCookies();
    }
    Session ceSession = null;
    String value = null;
    try
    {
      ceSession = CE4Helper.getTrustedSession(_integrationId);
      iSession = _integrationService.getIntegrationSession(userId);
      IntegrationPDK intsvc = CE4Helper.getIntegrationPDK(_integrationId);
      String user = iSession.getRemoteUserName(_integrationId);
      // A null cookie string from the server is replaced by an empty one, which parses to no
      // cookies.
      value = StringUtil.valueOf(intsvc.getCookie(ceSession, user), "");
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logDebug("getCookies", e);
      return new Cookie[0];
    }

    String frontEndCookieDomain = CE4SettingsHelper.getFrontEndCookieDomain(_integrationId);

    // The cookie string holds alternating name and value tokens separated by '='
    List<Cookie> cookieList = new ArrayList<Cookie>();
    // For a=1%20x=b=2=c the tokens pair up as a with decoded value "1 x" and b with 2. The
    // unpaired trailing c is dropped, and StringTokenizer skips empty tokens, so == acts as one
    // separator.
    StringTokenizer tkn = new StringTokenizer(value, "=");
    while (tkn.hasMoreElements())
    {
      String ckKey = (String)tkn.nextElement();
      if (tkn.hasMoreElements())
      {
        String ckValue = (String)tkn.nextElement();

        Cookie cookie = new Cookie(ckKey, UrlUtil.decodeUrl(ckValue));
        cookie.setDomain(frontEndCookieDomain);
        // A negative max age keeps each cookie for the browser session only, on path / of the
        // front-end domain.
        cookie.setMaxAge(-1);
        cookie.setPath("/");
        cookieList.add(cookie);
      }
    }

    Cookie[] cookie = cookieList.toArray(new Cookie[cookieList.size()]);

    IntegrationSettings iSettings = IntegrationServiceFactory.getInstance().getIntegrationSettings(
                                                                                                _integrationId);
    SSOProperties ssoProperties = new SSOProperties(iSettings.getSSOProperties());

    // Number of seconds the cookie will be cached for.
    int seconds = Integer.valueOf(StringUtil.valueOf(ssoProperties
        .getProperty(SSOProperties.Property.COOKIE_TIMEOUT), COOKIE_TIMEOUT_DEFAULT));

    // Cached under the integration session's user id, the same key that logout and
    // flushCachedCredentials(Id) remove.
    CookieCache.put(_integrationId, iSession.getUserId(), new CookieContainer(cookie, seconds));

    return cookie;
  }

  public Id[] checkActivity(Id[] keys)
  {
    // Always returns null, so the Set overload below also returns null.
    return null;
  }

  public void flushCachedCredentials(Id userId)
  {
    // Removes only this user's entry for this integration, unlike the no-argument overload.
    removeSession(_integrationService.getIntegrationSession(userId).getUserId());
  }

  /**
   *  Flushes all cached cookies.
   */
  public void flushCachedCredentials()
  {
    CookieCache.clear();
  }

  /**
   * Removes the cached cookies of the given user for this integration.
   */
  private void removeSession(Id userId)
  {
    CookieCache.remove(_integrationId, userId);
  }

  public void setCookies(Id userId, Cookie[] cookies)
  {
    // Only refreshes an existing entry, expired or not. When there is no entry, the given cookies
    // are ignored.
    CookieContainer cachedCookies = CookieCache.get(_integrationId, userId);
    if (cachedCookies == null)
    {
      return;
    }
    IntegrationSettings iSettings = IntegrationServiceFactory.getInstance().getIntegrationSettings(
                                                                                                _integrationId);
    SSOProperties ssoProperties = new SSOProperties(iSettings.getSSOProperties());

    // Number of seconds the cookie will be cached for.
    int seconds = Integer.valueOf(StringUtil.valueOf(ssoProperties
        .getProperty(SSOProperties.Property.COOKIE_TIMEOUT), COOKIE_TIMEOUT_DEFAULT));

    // Replaces the old container, restarting the expiry window from now.
    CookieCache.put(_integrationId, userId, new CookieContainer(cookies, seconds));
  }


  public String getFrontEndCookie(Id userId)
  {
    return null;
  }

  public Set<Cookie> getCookies(Id userId)
  {
    // The LinkedHashSet keeps the order in which the cookies were parsed.
    return new LinkedHashSet<Cookie>(Arrays.asList(getCookieArray(userId)));
  }

  public void setCookies(Id userId, Set<Cookie> cookies)
  {
    // Converts the set to an array and takes the same refresh-only path.
    setCookies(userId, cookies.toArray(new Cookie[cookies.size()]));
  }

  public Set<Id> checkActivity(Set<Id> userIds)
  {
    Id[] activeIds = checkActivity(userIds.toArray(new Id[userIds.size()]));
    return (null == activeIds) ? null : new HashSet<Id>(Arrays.asList(activeIds));
  }

  public void logout(Id userId)
  {
    flushCachedCredentials(userId);
  }

  public String getSharedCookieDomain(Id userId)
  {
    // Returns the same domain that getCookieArray sets on each parsed cookie, whatever the user.
    return CE4SettingsHelper.getFrontEndCookieDomain(_integrationId);
  }
}
