package blackboard.platform.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * A filter that sets the content type to "application/octet-stream"
 * in the response header if the context doesn't have a mime-type for
 * the request URI.
 */
public class ContentTypeFilter implements Filter
{
  private static final String OCTETSTREAM = "application/octet-stream";
  protected FilterConfig _filterConfig;

  /* (non-Javadoc)
   * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
   */
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
      throws IOException, ServletException
  {
    // Only care about HttpRequests
    if (req instanceof HttpServletRequest)
    {
      HttpServletRequest request  = (HttpServletRequest) req;

      String uri = request.getRequestURI();
      // The type is resolved from the file extension in the URI. Null or empty means the context
      // has no mapping for it.
      String mimetype = _filterConfig.getServletContext().getMimeType(uri);

      // The content type was not recognized
      if (null == mimetype || mimetype.length() <= 0)
      {
        // Set before the chain runs, so a servlet further down can still set its own type.
        res.setContentType(OCTETSTREAM);
      }
    }
    // Non-HTTP requests and recognised types pass on unchanged.
    chain.doFilter(req, res);
  }

  public void init(FilterConfig filterConfig)
  {
    _filterConfig = filterConfig;
  }

  public void destroy()
  {
    _filterConfig = null;
  }
}
