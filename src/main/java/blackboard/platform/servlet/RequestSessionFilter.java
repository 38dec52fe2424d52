/*
 * Servlet filter that wraps each HTTP request and response, sets up the request context and
 * session cookies, picks cache headers, tags the thread name with the user, and cleans up database
 * connections and the context after the outermost pass. doFilter drives the flow: it counts
 * nesting on a request attribute, invalidates sessions whose id came in the URL, wraps the request
 * and response, calls initRequestContext when RequestContextUtil says a context is needed, renames
 * the thread, applies the CacheState from getCacheStateForRequest, and then passes down the chain.
 * The finally block undoes the rename and, once the nesting count is back to zero, releases
 * leftover connections of every database and purges the context.
 */
package blackboard.platform.servlet;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.LicenseUtil;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CookieUtil;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestSessionFilter implements Filter
{
  public static final String SESSION_COOKIE = "session_id";
  public static final String SECURED_SESSION_COOKIE = "s_session_id";

  /**
   * Incremented for each nesting level of RequestSessionFilter.doFilter
   */
  private static final String REQUEST_NESTING_COUNT = "RequestSessionFilter.nestingCount";

  public static final String COOKIE_HEADER = "cookie";

  private static final String LOG_USER_PK1 = "user-pk1";
  private static final String LOG_THREAD_NAME = "thread-name";

  // X-Blackboard-product title = release
  public static final String PRODUCT_HEADER = "X-Blackboard-product";

  private CacheState _cacheSetting = CacheState.Unknown;

  private final static String APP_MACHINE_NAME = "X-Blackboard-appserver";
  public static final String SOFTWARE_TITLE_KEY = "software_title";
  public static final String RELEASE_NUMBER_KEY = SystemRegistryUtil.SystemInfoRegistryKey.release_number.name();

  public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException
  {
    // Non-HTTP traffic skips all session and context work and goes straight down the chain.
    if(res instanceof HttpServletResponse && req instanceof HttpServletRequest)
    {
      HttpServletRequest request = (HttpServletRequest) req;
      HttpServletResponse response = (HttpServletResponse) res;

      // setup
      String oldThreadName = null;
      try
      {
        // A nested pass through this filter on the same request raises the count, so only the
        // outermost pass cleans up. For example, the outer pass stores 1 and an inner pass stores
        // 2; the inner finally drops it to 1, and the outer finally drops it to 0 and triggers
        // cleanup.
        incrementRequestNestingCount(request);

        // discard any session whose id was passed in the URL
        if (request.isRequestedSessionIdFromURL())
        {
          // A session whose id arrived in the URL is invalidated, so the request does not continue
          // under that session.
          HttpSession session = request.getSession();
          if (session != null)
            session.invalidate();
        }

        // From here on the wrapped request reports its URI without an encoded jsessionid marker,
        // so the context check and the cache rules see the trimmed path.
        HttpServletRequest wrappedRequest = new RequestSessionFilterRequest(request);
        HttpServletResponse wrappedResponse = new RequestSessionFilterResponse(response);

        boolean sentSessionCookies = false;

        // URIs starting with any top-level folder name of the docs directory skip context setup,
        // which leaves sentSessionCookies false.
        if(RequestContextUtil.get().contextInitNeeded(wrappedRequest.getRequestURI()))
          sentSessionCookies = initRequestContext(wrappedRequest, wrappedResponse);

        // This runs after context setup because the new name is built from the context's user and
        // session.
        oldThreadName = setThreadName();

        CacheState cacheSetting = getCacheStateForRequest(wrappedRequest, sentSessionCookies);
        // Implicit and Unknown set no cache headers in this filter.
        switch(cacheSetting)
        {
          case Explicit:
            RequestUtil.setCache(wrappedResponse);
            break;
          case Off:
            RequestUtil.setNoCache(wrappedResponse);
            break;
        }

        chain.doFilter(wrappedRequest, wrappedResponse);
      }
      finally
      {
        // oldThreadName is still null if anything threw before setThreadName ran, and in that case
        // the name is left unchanged.
        revertThreadName(oldThreadName);

        long count = decrementRequestNestingCount(request);
        // Cleanup happens only when the count is back to zero, that is, in the outermost pass.
        if(count == 0)
        {
          // only the outermost invocation cleans up the request
          try
          {
            // Cleanup failures are logged and swallowed, so they do not replace the outcome of the
            // chain.
            cleanupRequest(request);
          }
          catch (Exception e)
          {
            LogServiceFactory.getInstance().logError("Exception while cleaning up request", e);
          }
        }
      }
    }
    else
    {
      chain.doFilter(req, res);
    }
  }

  private long incrementRequestNestingCount(HttpServletRequest request)
  {
    Long count = (Long) request.getAttribute(REQUEST_NESTING_COUNT);
    // A missing attribute counts as zero, so the first pass stores 1.
    count = count == null ? 1L : count + 1L;
    request.setAttribute(REQUEST_NESTING_COUNT, count);
    return count;
  }

  private long decrementRequestNestingCount(HttpServletRequest request)
  {
    Long count = (Long) request.getAttribute(REQUEST_NESTING_COUNT);
    // A missing attribute yields 0, which the caller treats as the outermost pass.
    count = count == null ? 0L : count - 1L;
    request.setAttribute(REQUEST_NESTING_COUNT, count);
    return count;
  }

  private void cleanupRequest(HttpServletRequest request)
  {
    for(BbDatabase db : BbDatabase.getAllInstances())
    {
      ConnectionManager cm = db.getConnectionManager();
      // A true result from either clean call means the request left a connection behind; it is
      // logged together with the request URL and query string.
      if(cm.cleanPinnedConnections())
        LogServiceFactory.getInstance().logWarning("Request left a pinned connection active: " + getRequestUrl(request));
      if(cm.cleanUnreleasedConnections())
        LogServiceFactory.getInstance().logWarning("Request left a connection open: " + getRequestUrl(request));
    }

    ContextManagerFactory.getInstance().purgeContext();
  }

  private String getRequestUrl(HttpServletRequest request)
  {
    String url = request.getRequestURI();
    if(null != request.getQueryString())
      url += "?" + request.getQueryString();
    return url;
  }

  private void updateRequestForLogging(HttpServletRequest hreq)
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    Context ctx = cm.getContext();

    // put the parameters you want to log in the request here
    hreq.setAttribute(LOG_USER_PK1, ctx.getUserId().toExternalString());
    hreq.setAttribute(LOG_THREAD_NAME, Thread.currentThread().getName());
  }

  private boolean initRequestContext(HttpServletRequest hreq, HttpServletResponse hres)
  {
    try
    {
      // UTF-8 is applied only when the client declared no encoding, and before the context is
      // built, because setCharacterEncoding has no effect once parameters have been read.
      if(hreq.getCharacterEncoding() == null)
      {
        hreq.setCharacterEncoding("UTF-8");
      }

      Context ctx = ContextManagerFactory.getInstance().setContext(hreq);
      hreq.setAttribute("bbContext", ctx);
      // Storing the response in the context lets code that holds only the context reach it.
      ctx.setAttribute("http.response", hres);

      // Set the release indicator
      setCustomHeader(hres);

      updateRequestForLogging(hreq);

      Map<String,String> cookieValues = getSessionCookies(hreq);
      // With no session cookie and no session id embedded in the URI there is nothing to send
      // back.
      if (cookieValues.isEmpty())
      {
        return false;
      }

      boolean sendSessionCookie = shouldSendSessionCookie(hreq);
      if (!sendSessionCookie)
      {
        return false;
      }

      // Returning true makes getCacheStateForRequest switch caching off for this response.
      SessionCookieUtil.addSessionCookie(hreq, hres, cookieValues);

      return true;
    }
    catch (Exception exc)
    {
      // Any failure is logged at debug level only and is treated as if no cookie was sent.
      LogServiceFactory.getInstance().logDebug("BbSessionValve.invoke()", exc);
      return false;
    }

  }

  private boolean shouldSendSessionCookie(HttpServletRequest hreq)
  {
    // Cookies are withheld for cacheable file extensions, /bbcswebdav context paths, and /courses
    // context paths whose URI contains /archive.
    boolean sendSessionCookie = true;

    if(RequestContextUtil.get().isCacheable(hreq.getRequestURI()))
    {
      sendSessionCookie = false;
    }

    if(isContentSystemUrl(hreq))
    {
      sendSessionCookie = false;
    }

    if(isCourseArchiveUrl(hreq))
    {
      sendSessionCookie = false;
    }
    return sendSessionCookie;
  }

  private CacheState getCacheStateForRequest(final HttpServletRequest request, final boolean sentSessionCookies)
  {
    CacheState cacheSetting = _cacheSetting;

    // The rules apply in order, and later ones win. A cacheable extension gives Explicit and
    // anything else gives Off. Content-system, course-archive and cookie-setting requests force
    // Off. A secure Off request becomes Implicit unless it set cookies on a non-POST. Example: an
    // HTTPS GET of /x.jsp that set cookies stays Off and gets no-cache headers, while the same
    // request as a POST becomes Implicit and gets no cache headers from this filter.
    boolean isCacheableRequest = RequestContextUtil.get().isCacheable(request.getRequestURI());
    if(isCacheableRequest)
      cacheSetting = CacheState.Explicit;
    else
      cacheSetting = CacheState.Off;

    if(isContentSystemUrl(request))
    {
      cacheSetting = CacheState.Off;
    }

    if(isCourseArchiveUrl(request))
    {
      cacheSetting = CacheState.Off;
    }

    if(sentSessionCookies)
    {
      cacheSetting = CacheState.Off;
    }

    if(request.isSecure() && (CacheState.Off == cacheSetting))
    {
      if(!sentSessionCookies || "POST".equalsIgnoreCase(request.getMethod()))
      {
        cacheSetting = CacheState.Implicit;
      }
    }

    return cacheSetting;
  }

  /**
   * Check if this is a request for a Content System URL, i.e. one whose context path
   * starts with 'bbcswebdav', which is in the URI in WebDAV mounts.
   */
  private boolean isContentSystemUrl(HttpServletRequest hreq)
  {
    return hreq.getContextPath().startsWith("/bbcswebdav");
  }

  private boolean isCourseArchiveUrl(HttpServletRequest hreq)
  {
    // Both conditions must hold: the context path starts with /courses and the URI contains
    // /archive anywhere.
    return hreq.getContextPath().startsWith("/courses") && hreq.getRequestURI().contains("/archive");
  }

  /**
   * Examines cookies in request to see if any cookies are used for session
   * tracking.
   *
   * @return Map containing cookie names and values of this BbSession's session tracking cookies.
   */
  private Map<String,String> getSessionCookies(HttpServletRequest request)
  {
    Map<String,String> resultCookies = new HashMap<String,String>();
    Cookie sessionCookie = getSessionCookie(request, false);
    if (null != sessionCookie)
    {
      resultCookies.put(SESSION_COOKIE, sessionCookie.getValue());
    }

    Cookie secureSessionCookie = getSessionCookie(request, true);
    if (null != secureSessionCookie)
    {
      resultCookies.put(SECURED_SESSION_COOKIE, secureSessionCookie.getValue());
    }

    // The session id embedded in the URI counts only when there is no usable plain session cookie,
    // and any @ characters are stripped from it. A secure cookie alone does not stop this
    // fallback.
    if (null == sessionCookie)
    {
      String embeddedSession = UrlUtil.getEmbeddedSessionId(request.getRequestURI());
      embeddedSession = embeddedSession.replaceAll("@", "");
      if (StringUtil.notEmpty(embeddedSession))
      {
        resultCookies.put(SESSION_COOKIE, embeddedSession);
      }

    }
    return resultCookies;
  }

  /**
   * @return the session hash the request's session cookie (the secure one for secure requests)
   *         carries, null without one
   */
  public static String getSessionHash(HttpServletRequest request, boolean isSecure)
  {
    Cookie cookie = getSessionCookie(request, isSecure);
    return (cookie == null) ? null : cookie.getValue();
  }

  public static Cookie getSessionCookie(HttpServletRequest request, boolean isSecure)
  {
    String cookieName = (isSecure ? SECURED_SESSION_COOKIE : SESSION_COOKIE);
    Set<Cookie> cookies = CookieUtil.getCookies(request, cookieName, false);
    for (Cookie cookie : cookies)
    {
      // does the cookie have a valid value? That, as we know, is designated by
      // a not null value having a length > 2
      String value = cookie.getValue();
      // Values of two characters or fewer are skipped, and the first cookie in the set's iteration
      // order with a longer value is returned.
      if (null != value && value.length() > 2)
      {
        // use the first valid value in the set
        return cookie;
      }
    }
    return null;
  }

  private static String _productString = null;
  private static String _machineName = null;

  private void setCustomHeader(HttpServletResponse response)
  {
    // set the application machine name into the response header. Load the name once.
    if (_machineName == null)
    {
      try
      {
        // If the property lookup returns null, _machineName stays null and the lookup repeats on
        // the next request.
        _machineName = ConfigurationServiceFactory.getInstance().getBbProperty(
            "bbconfig.appserver.fullhostname", null);
      }
      catch(Exception e)
      {
        LogServiceFactory.getInstance().logError("Failed to load machine name from configuration", e);
        // A failed lookup stores a marker value, so the configuration is not queried again on
        // later requests.
        _machineName = "-error-";
      }
    }
    response.setHeader(APP_MACHINE_NAME, _machineName);

    if (_productString == null)
    {
      StringBuilder productString = new StringBuilder();
      
      try
      {
        SystemRegistryEntry softwareTitle = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(SOFTWARE_TITLE_KEY);
        productString.append(softwareTitle.getRawValue());
      }
      catch (Exception knfe)
      {
        LogServiceFactory.getInstance().logDebug("Couldn't get software_title from SystemRegistry!", knfe);
      }

      try
      {
        // The build number is appended with a leading space, so if the title lookup failed the
        // product string starts with a space.
        productString.append(" " + LicenseUtil.getBuildNumber());
      }
      catch (Exception knfe)
      {
        LogServiceFactory.getInstance().logDebug("Couldn't get release_number from SystemRegistry!", knfe);
      }

      // When both lookups fail, nothing is cached and no product header is sent, so both are
      // retried on the next request.
      if (productString.length() == 0)
      {
        return;
      }
      _productString = productString.toString();
    }
    response.setHeader(PRODUCT_HEADER, _productString);
  }

  private String setThreadName()
  {
    try
    {
      Thread thread = Thread.currentThread();
      String oldName = thread.getName();
      StringBuilder threadName = new StringBuilder(oldName);
      Context context = ContextManagerFactory.getInstance().getContext();
      // Example: a thread named T becomes "T: userId=<external id>, sessionId=<md5>" for the
      // duration of the request.
      threadName.append(": userId=").append(context.getUserId().toExternalString());

      BbSession session = context.getSession();
      if (null != session)
      {
        threadName.append(", sessionId=").append(session.getBbSessionIdMd5());
      }
      thread.setName(threadName.toString());
      return oldName;
    }
    catch (UnsetContextException e)
    {
      return null;
    }
  }

  private void revertThreadName(String oldThreadName)
  {
    if (null != oldThreadName)
      Thread.currentThread().setName(oldThreadName);
  }

  public void init(FilterConfig filterConfig)
  {
    // An unset property defaults to INSECURE, which matches none of the known modes and maps to
    // Unknown after a debug log.
    String val = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.http.cachecontrol", "INSECURE");
    _cacheSetting = CacheState.getCacheState(val);
  }

  public void destroy()
  {
  }

  /* cache handling modes */
  private static enum CacheState
  {
    Off, Explicit, Implicit, Unknown;

    public static CacheState getCacheState(String setting)
    {
      // Matching ignores case; ssl and any unrecognised value both map to Unknown.
      if("off".equalsIgnoreCase(setting))
        return Off;
      else if("explicit".equalsIgnoreCase(setting))
        return Explicit;
      else if("ssl".equalsIgnoreCase(setting))
        return Unknown;
      else if("always".equalsIgnoreCase(setting))
        return Implicit;
      else
      {
        LogServiceFactory.getInstance().logDebug("Invalid value [" + setting + "] provided for cache setting.");
        return Unknown;
      }
    }
  }
}
