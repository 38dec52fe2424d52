package blackboard.platform.servlet;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.DataType;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.HttpAuthUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for determining if the request passes the authentication and authorization checks
 * specified by the handlers.
 */
public abstract class BaseAuthFilter implements Filter
{
  /**
   * Shared by every subclass, so once one filter marks a request, every later BaseAuthFilter in
   * the chain passes it through.
   */
  private static final String AUTH_FILTER_AUTHORIZATION_DONE = "auth.filter.authorization_done";

  /**
   * We use a Servlet Request attribute to prevent multiple Auth filters from requesting 
   * authorization for the same request.
   * This is a helper method to record that authorization was performed on the current servlet request
   * @param request an HTTP Servlet Request
   */
  protected void ignoreOtherAuthFilter(ServletRequest request)
  {
    // Only the presence of the attribute is tested, never its value.
    request.setAttribute(AUTH_FILTER_AUTHORIZATION_DONE, true);
  }
  
  public static final String REQUEST_URI = "request.uri";
  
  /**
   * Empty after init. A subclass that overrides init must call super.init before adding handlers,
   * or its entries are replaced.
   */
  protected Map<DataType, AuthHandler> _authMap;

  public void init(FilterConfig config) throws ServletException
  {
    _authMap = new HashMap<DataType, AuthHandler>();

  }

  public void destroy()
  {
  }

  public void doFilter(ServletRequest sRequest, ServletResponse sResponse, FilterChain chain)
      throws IOException, ServletException
  {
    // Casts without a check, so a request that is not HTTP throws ClassCastException here.
    HttpServletRequest request  = (HttpServletRequest)  sRequest;
    HttpServletResponse response = (HttpServletResponse) sResponse;

    // Requests that are already marked or are not relevant skip every check and are not marked
    // again.
    if (!isRequestAlreadyAuthenticated(request) && isRelevantForThisFilter(request))
    {
      try
      {
        String uri = request.getRequestURI();
        // If the request is empty, return a 403 (Access Denied) error
        if (uri == null || uri.length() == 0)
        {
          LogServiceFactory.getInstance().logDebug("BaseAuthFilter: Request is empty.");
          response.sendError(HttpServletResponse.SC_FORBIDDEN);
          return;
        }

        // When requiresAuthorization is false, the security check is skipped but the request is
        // still marked as done.
        if (requiresAuthorization(request) && !passesSecurity(request))
        {
          LogServiceFactory.getInstance().logDebug("BaseAuthFilter: User does not have authorization.");
          //User could be unauthenticated and needs to be redirected
          if (HttpAuthUtil.getCurrentUser() != null)
          {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
          }
          else
          {
            HttpAuthUtil.sendLoginRedirect(request, response);            
          }
          return;
        }
        // Indicate that other auth filters should not run on this request
        ignoreOtherAuthFilter(sRequest);
        chain.doFilter(request, response);
      }
      catch(Exception e)
      {
        // Checked exceptions from downstream filters are rethrown wrapped as unchecked too.
        throw new NestedRuntimeException(e);
      }
    }
    else
    {
      chain.doFilter(request, response);
    }
  }
  
  /**
   * Specifies if this filter wishes to process the current request. 
   * @param request an HTTP Servlet Request
   * @return if this filter should have a chance to process this request or not
   */
  protected boolean isRelevantForThisFilter(HttpServletRequest request)
  {
    return true;
  }
  
  /**
   * Specifies if this filter should check authorization for the specified request 
   * @param request an HTTP Servlet Request
   * @return true if this filter should perform authorization on this request  
   */
  abstract protected boolean requiresAuthorization(HttpServletRequest request);

  /**
   * We use a Servlet Request attribute to prevent multiple Auth filters from requesting 
   * authorization for the same request.
   * @param request the servlet request for which you want to know if authorization was performed.
   * @return true if a previous filter in the chain marked this request as authorized
   */
  protected boolean isRequestAlreadyAuthenticated(ServletRequest request)
  {
    return request.getAttribute(AUTH_FILTER_AUTHORIZATION_DONE) != null;
  }

  /**
   * Performs security checks on the specified request.
   * @param request
   * @return true if this filter chain should be allowed to proceed, false otherwise.
   */
  private boolean passesSecurity(HttpServletRequest request)
  {
    String method = request.getMethod();
    // Only GET, POST and HEAD, in any letter case, can pass. Any other method is refused before a
    // handler is looked up.
    if (! "post".equalsIgnoreCase(method) && ! "get".equalsIgnoreCase(method) && ! "head".equalsIgnoreCase(method))
    {
      return false;
    }

    // A public request skips both the authentication check and the handler lookup.
    if (isPublic(request) || (isAuthenticated(request) && isAuthorized(request, request.getRequestURI())))
    {
      return true;
    }
    return false;    
  }

  /**
   * Can the request be handled publicly (e.g., it is not a protected resource)
   * @param request
   * @return true if the resource requested can be handled publicly
   */
  protected boolean isPublic(HttpServletRequest request)
  {
    return false;
  }

  /**
   * Has the user authenticated on the server?
   * @param request
   * @return true if authenticated
   */
  protected boolean isAuthenticated(HttpServletRequest request)
  {
    BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(request);
    return session.isAuthenticated();
  }
  
  public boolean isAuthorized(HttpServletRequest req, String requestUri)
  {
    try
    {
      // Access is denied when no handler is mapped and when the lookup or check throws.
      AuthHandler aHandler = getAuthHandler(requestUri);
      if (aHandler == null)
        return false;

      return aHandler.isAuthorized();
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logError("authorization check failed", exc);
      return false;
    }
  }

  protected AuthHandler getAuthHandler(String requestUri)
  {
    // Strips a session id embedded in the URL, so lookup and handlers see the plain URI.
    requestUri = UrlUtil.unformatEmbeddedSessionUrl(requestUri);
    // Stored in the context so handlers, whose isAuthorized takes no arguments, can read the URI.
    ContextManagerFactory.getInstance().getContext().setAttribute(REQUEST_URI, requestUri);
    DataType dType = getDataType(requestUri);
    AuthHandler aHandler = _authMap.get(dType);
    if (aHandler == null)
      LogServiceFactory.getInstance().logDebug("Handler not found for:" + dType);

    return aHandler;
  }
  

  /**
   * Get data type
   * 
   * @param requestUri
   * @return the data type used to look up the auth handler
   */
  protected abstract DataType getDataType(String requestUri);


}
