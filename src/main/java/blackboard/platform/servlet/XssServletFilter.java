package blackboard.platform.servlet;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An XSS protection filter that wraps HTTP requests so that their parameters are filtered,
 * unless the request URI matches one of the configured exception prefixes.
 */
public class XssServletFilter implements Filter
{
  private static final String EXCEPTION_FILE = "config/internal/bb-xss-global-filter-exceptions.txt";
  private Pattern _urlExceptionPattern;
  private XssFilterMode _filterMode;
  private boolean _isEnabled;


  /**
   * Called by the web container to indicate to a filter that it is being placed into service.
   * This method loads the filter settings from the bb-config properties and the exception file.
   *
   * @param config - a filter configuration object used by a servlet container to pass information
   *               to a filter during initialization.
   * @throws javax.servlet.ServletException
   */
  public void init(FilterConfig config) throws ServletException
  {
    // A missing or non-"true" property leaves the filter disabled.
    _isEnabled = Boolean.parseBoolean(ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.global.xss.filter"));
    String modeStr = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.global.xss.filter.mode");
    try
    {
      _filterMode = XssFilterMode.valueOf(modeStr);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Invalid value specified for bb-config property: bbconfig.global.xss.filter.mode", e);
      _filterMode = XssFilterMode.FilterAllHtml;
    }
    try
    {
      Set<String> urlExceptions = loadExceptionsFromFile(new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), EXCEPTION_FILE));
      _urlExceptionPattern = generateUrlExceptionPattern(urlExceptions);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Could not load global xss filter exception config file.", e);
    }
  }

  /**
   * Loads filter exception URLs from a file. Lines containing {bbuid} are expanded once
   * for each virtual installation.
   *
   * @param file the file.
   * @return the set of exception URL prefixes that should be excluded from filtering.
   * @throws IOException if there is an error reading the file,
   */
  public Set<String> loadExceptionsFromFile(File file) throws IOException
  {
    Set<String> result = new HashSet<String>();
    List<VirtualInstallation> vis = VirtualInstallationManagerFactory.getInstance().getAllVirtualInstallations();
    BufferedReader br = null;
    try
    {
      br = new BufferedReader(new FileReader(file));
      String line = null;
      while ((line = br.readLine()) != null)
      {
        line = line.trim();
        // Blank lines and lines starting with # are skipped.
        if (StringUtil.notEmpty(line) && !line.startsWith("#"))
        {
          if (line.indexOf("{bbuid}") >= 0)
          {
            for (VirtualInstallation vi : vis)
            {
              // Every {bbuid} occurrence is replaced. With no virtual installations such a line
              // contributes nothing.
              result.add(line.replace("{bbuid}", vi.getBbUid()));
            }
          }
          else
          {
            result.add(line);
          }
        }
      }
    }
    finally
    {
      if (br != null)
      {
        br.close();
      }
    }
    return result;
  }

  public void destroy()
  {
    // do nothing
  }

  /**
   * Wraps the request in an XSS filtering request wrapper if the global xss filter is
   * enabled and the current request requires filtering; otherwise passes it on unchanged.
   *
   * @param request  the ServletRequest object
   * @param response the ServletResponse object
   * @param chain    the FilterChain object
   * @throws java.io.IOException
   * @throws javax.servlet.ServletException
   *
   */
  public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain chain) throws IOException, ServletException
  {
    // Non-HTTP traffic and excepted URIs go down the chain unwrapped.
    if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse) || !shouldFilter((HttpServletRequest) request))
    {
      chain.doFilter(request, response);
    }
    else
    {
      // if user has trusted content entitlement, only filter dangerous HTML so that they may post HTML

      XssFilterMode filterMode = _filterMode;
      // Holders of this entitlement are never filtered more strictly than FilterDangerousHtml.
      if ( filterMode != XssFilterMode.FilterDangerousHtml && SecurityUtil.userHasEntitlement("content.trustedcontent.MODIFY") )
      {
        filterMode = XssFilterMode.FilterDangerousHtml;
      }
      // apply the filtered request wrapper
      chain.doFilter(new XssFilterRequestWrapper((HttpServletRequest) request, filterMode), response);
    }
  }

  /**
   * @param req The request to examine
   * @return If this filter needs to be applied to this request
   */
  public boolean shouldFilter(HttpServletRequest req)
  {
    String requestURI = req.getRequestURI();
    // The enabled flag is checked first, so a disabled filter skips the URI checks entirely.
    return _isEnabled && RequestContextUtil.get().contextInitNeeded(requestURI) && !matchesException(requestURI);
  }

  private boolean matchesException(String url)
  {
    return (_urlExceptionPattern != null && _urlExceptionPattern.matcher(url).find());
  }

  /**
   * Generates the pattern to be used for matching filter exceptions.
   * @param urlPrefixes a set of url prefixes that should exclude the filter.
   * @return the pattern to be used for matching filter exceptions.
   */
  public Pattern generateUrlExceptionPattern(Set<String> urlPrefixes)
  {
    Pattern result = null;
    if (urlPrefixes != null && !urlPrefixes.isEmpty())
    {
      StringBuilder prefixPattern = new StringBuilder();
      boolean first = true;
      for (String prefix : urlPrefixes)
      {
        if (!first)
        {
          prefixPattern.append("|");
        }
        // Quoting makes each prefix literal, so characters like "." or "?" in the file carry no
        // regex meaning.
        prefixPattern.append(Pattern.quote(prefix));
        first = false;
      }
      // The ^ anchor with find() gives a case-insensitive prefix match. Example: "/webapps/x"
      // matches "/WebApps/x/page.jsp". A null or empty set yields null, meaning nothing is
      // excepted.
      result = Pattern.compile(String.format("^(%s)", prefixPattern.toString()), Pattern.CASE_INSENSITIVE);
    }
    return result;
  }

  public void setEnabled(boolean isEnabled)
  {
    _isEnabled = isEnabled;
  }

  public void setUrlExceptionPattern(Pattern urlExceptionPattern)
  {
    _urlExceptionPattern = urlExceptionPattern;
  }
}
