package blackboard.platform.servlet;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles error pages by forwarding to the JSP configured for the
 * error status code in the error webapp.
 *
 */
public class CustomErrorPageServlet extends HttpServlet
{

  private static final long serialVersionUID = 1L;

  /**
   * The document root for the app where these JSPs live.
   */
  private static final String ERROR_WEBAPP  = "/webapps/blackboard";

  /**
   * A map of error page status code -> JSP page name. Additional custom error codes
   * need their mapping added here.
   */
  private static final Map<Integer,String> ERROR_JSP_MAP = new HashMap<>();

  static
  {
    // Only 404 is mapped. Any other code prints a plain message instead of a page.
    ERROR_JSP_MAP.put( Integer.valueOf(404), "/webapis/ui/404.jsp");
  }

  /* (non-Javadoc)
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    // GET is handled the same as POST, so an error dispatch with either method reaches the same
    // page.
    doPost(req, resp);
  }

  /* (non-Javadoc)
   * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    //
    // Even though we are explicitly forwarding to another jsp here, we need to
    // establish the webapp context ourselves
    //
    ContextManager cm = ContextManagerFactory.getInstance();
    try
    {
      cm.setContext(req);

      // Set by the container on an error dispatch. On a direct call it is null, the map lookup
      // finds nothing, and the message shows "null" for %d.
      Integer statusCode = (Integer) req.getAttribute( "javax.servlet.error.status_code" );
      String  jsp = ERROR_JSP_MAP.get(statusCode);

      if ( StringUtil.notEmpty( jsp ) )
      {
        // The JSP belongs to the error webapp, so its context is looked up across contexts.
        // getSession() creates a session if none exists.
        ServletContext ctx = req.getSession().getServletContext().getContext( ERROR_WEBAPP );
        ctx.getRequestDispatcher(jsp).forward(req, resp);
      }
      //
      // If the status code is not recognized, just print something to the screen.
      //
      else
      {
        resp.getWriter().println( String.format("A custom error-page handler was specified for error code %d but no JSP has been configured", statusCode
) );
      }
    }
    finally
    {
      // Purged in finally so the context set above does not stay on the thread when forwarding
      // throws.
      cm.purgeContext();
    }
  }

}
