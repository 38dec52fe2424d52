package blackboard.platform.servlet.ext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementers of this extension can handle requests for the root web app path (/) in order 
 * to redirect to a new location.  Most users will want the default behavior and do not need to
 * implement this extension.
 * 
 * {@link #doRedirect(HttpServletRequest, HttpServletResponse)} returns {@code true} when the
 * request has been handled.
 * 
 */
public interface RootWebappRedirectExtension
{
  /**
   * The extension point to extend in order to implement this.
   */
  public static String EXTENSION_POINT = "blackboard.platform.rootWebappRedirect";

  /**
   * Perform the redirect (if necessary) to a different URL.
   * @param req The servlet request
   * @param res The servlet response
   * @return true if the request has been correctly handled (e.g. no redirect or redirect
   *              has been handled)
   * @throws IOException if an error occurs
   */
  public boolean doRedirect(HttpServletRequest req, HttpServletResponse res) throws IOException;
}
