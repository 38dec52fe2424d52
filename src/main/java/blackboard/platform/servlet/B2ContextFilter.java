package blackboard.platform.servlet;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.PlugInUtilEx;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class "pins" the current plug-in in thread local storage while the request is passed down
 * the filter chain, based on the request's context path.
 * <p>
 * When the <code>bbconfig.database.identifier</code> value is configured, servlet paths containing
 * the "-bb_bb60" suffix are rewritten to use the configured suffix instead, and the request is
 * forwarded to the RequestDispatcher of the server context which corresponds to the rewritten path.
 */
public class B2ContextFilter implements Filter
{
  /**
   * Assigned in init; doFilter relies on init having run first.
   */
  private Log _log;

  //
  // Default context suffix of plug-in webapps
  //
  static final String B2_SUFFIX = "-bb_bb60";

  // Property holding the custom identifier used for the context suffix
  private static final String PROPERTY_KEY = "bbconfig.database.identifier";

  protected boolean _usesCustomIdentifier;

  protected String _contextSuffix;

  private Pattern _pluginContextPattern;

  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    String identifier = ConfigurationServiceFactory.getInstance().getBbProperty(PROPERTY_KEY, "");
    // An identifier that just spells the default, such as "bb_bb60", gives "-bb_bb60" equal to
    // B2_SUFFIX, so it counts as no custom identifier and nothing is rewritten.
    _usesCustomIdentifier = StringUtil.notEmpty(identifier) && ! B2_SUFFIX.equals("-" + identifier);
    // Example: identifier "xyz" gives "-xyz"; an empty or default identifier gives "-bb_bb60".
    _contextSuffix = "-" + (_usesCustomIdentifier ? identifier : "bb_bb60");

    _log = LogServiceFactory.getInstance();

    // Groups split the context name at its first hyphen. With suffix "-xyz",
    // "/webapps/abc-demo-xyz" gives "abc" and "demo", and "/webapps/a-b-c-xyz" gives "a" and
    // "b-c".
    _pluginContextPattern = Pattern.compile("^/webapps/([^/]+?)-([^/]+)" + _contextSuffix + "$");
  }

  @Override
  public void destroy()
  {
    // Nothing to do
  }

  @Override
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
  {
    // Requests that are not HTTP pass straight on, and no plug-in is pinned.
    if (res instanceof HttpServletResponse && req instanceof HttpServletRequest)
    {
      HttpServletRequest request = (HttpServletRequest) req;
      HttpServletResponse response = (HttpServletResponse)res;

      // Without a custom identifier there is nothing to rewrite; just pin the current plug-in
      // to the thread while delegating to downstream filters.
      if (!_usesCustomIdentifier) {
          // The finally block clears the pinned plug-in even when the chain throws, so a later
          // request on the same thread does not inherit it.
          try {
              pinPluginContext(request);
              chain.doFilter(req, res);
          } finally {
              unpinPluginContext();
          }
          return;
      }
      // Null means the path has no "-bb_bb60" segment to rewrite.
      String servletPath = rewriteServletPath(request.getServletPath());

      // if the servletPath doesn't match a rewrite pattern
      // then delegate to chain (i.e. another filter down the link)
      // otherwise assume we're doing a cross webapp request and
      // attempt to forward to another webapp context.
      if ( null == servletPath ) {
        try {
          pinPluginContext(request);
          chain.doFilter(req, res);
        }
        finally {
          unpinPluginContext();
        }
        return;
      }

      logRequestInfo(request, servletPath);

      // A forwarded request does not pass through the rest of this chain, and no plug-in is pinned
      // for it here.
      getRequestDispatcher(request, servletPath).forward(request, response);
      // forward() is always expected to send a response or throw an exception,
      // so there shouldn't be anything that needs to happen after it.

    } else {
        chain.doFilter(req, res);
    }
  }

  private void pinPluginContext(HttpServletRequest request)
  {
    // Matches the context path of this webapp, not the servlet path. With no match nothing is
    // pinned, but the caller still clears.
    Matcher matcher = _pluginContextPattern.matcher(request.getContextPath());
    if (matcher.matches())
    {
      PlugInUtilEx.setCurrentPlugIn(matcher.group(1), matcher.group(2));
    }
  }

  private void unpinPluginContext()
  {
    PlugInUtilEx.clearCurrentPlugIn();
  }

  /**
   * Given a servlet path sans context path whose first webapp segment ends with "-bb_bb60",
   * returns the path with that suffix replaced by the configured context suffix.
   *
   * @param path servlet request path sans context path
   * @return rewritten path name or null if path shouldn't be rewritten
   */
  String rewriteServletPath( String path )
  {
    if ( null == path )
      return null;

    Matcher m = MATCH_PATTERN.matcher(path);
    if ( ! m.matches() )
      return null;

    // Example with suffix "-xyz": "/webapps/abc-demo-bb_bb60/x.jsp" becomes
    // "/webapps/abc-demo-xyz/x.jsp".
    return StringUtil.replaceFirst(path, B2_SUFFIX, _contextSuffix);
  }

  private RequestDispatcher getRequestDispatcher(HttpServletRequest request, String servletPath)
  {
    ServletContext context = getServletContextFor(request, servletPath);
    // The target context expects a path relative to itself, so everything up to and including the
    // suffix is stripped.
    return context.getRequestDispatcher(getServletPath(servletPath));
  }

  private ServletContext getServletContextFor(HttpServletRequest request, String servletPath)
  {
    // getContext picks the context whose path prefixes the rewritten path. getSession() creates a
    // session if none exists.
    return request.getSession().getServletContext().getContext(servletPath);
  }

  /**
   * @param servletPath rewritten servlet path containing the context suffix
   * @return the part of the path following the context suffix, or null if the suffix is absent
   */
  String getServletPath(String servletPath)
  {
    // servletPath is always expected to contain the context suffix by way of the context/replace call
    assert servletPath.contains( _contextSuffix ) ;
    // Asserts run only with -ea, so this check is what guards the substring at runtime. Example:
    // "/webapps/abc-demo-xyz/x.jsp" gives "/x.jsp".
    if ( servletPath.contains( _contextSuffix ) )
      return servletPath.substring( servletPath.indexOf( _contextSuffix ) + _contextSuffix.length() );
    else
      return null;
  }

  private void logRequestInfo(HttpServletRequest request, String servletPath)
  {
    StringBuilder buf = new StringBuilder();
    appendBuf( buf, "=========================================================================" );
    appendBuf( buf, "" );
    appendBuf( buf, "url:     " + request.getRequestURL() );
    appendBuf( buf, "uri:     " + request.getRequestURI() );
    appendBuf( buf, "servlet: " + request.getServletPath() );
    appendBuf( buf, "query:   " + request.getQueryString() );
    appendBuf( buf, "context: " + request.getContextPath() );
    appendBuf( buf, "info:    " + request.getPathInfo() );
    appendBuf( buf, "local:   " + request.getLocalName() );
    // getCookies returns null, not an empty array, when the request carries no cookies.
    if ( null != request.getCookies() ) {
      appendBuf( buf, "" );
      appendBuf( buf, "cookies:" );
      // cookie values may hold session ids, so they are masked
      for ( Cookie cookie : request.getCookies() )
        appendBuf( buf, "         " + cookie.getName() + "=***" +
                        " ("  +
                        "domain: " + cookie.getDomain() + ", " +
                        "path: " + cookie.getPath() + ")" );
    }
    // Looks up the target context again only to log its display name.
    ServletContext context = getServletContextFor(request, servletPath);
    appendBuf( buf, "" );
    appendBuf( buf, "suffix:  " +  _contextSuffix );
    appendBuf( buf, "" );
    appendBuf( buf, "     " + request.getServletPath() );
    appendBuf( buf, " --> " + servletPath + " [\"" + context.getServletContextName() + "\"]" );
    appendBuf( buf, "" );
    _log.logInfo(buf.toString());
  }

  private void appendBuf(StringBuilder buf, String text) {
    buf.append(text + PlatformUtil.EOL());
  }

  /**
   * Always tests the default suffix, whatever suffix is configured.
   * "/webapps/abc-demo-bb_bb60/x.jsp" matches; "/webapps/abc-demo-xyz/x.jsp" does not.
   */
  static final Pattern MATCH_PATTERN = Pattern.compile( "^/webapps/[^/]+(" + B2_SUFFIX + ").*" );
}
