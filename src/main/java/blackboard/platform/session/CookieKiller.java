package blackboard.platform.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Responsible for removing cookies at the end of a request.
 */
public interface CookieKiller
{
  /** The location to register a cookie killer. */
  public static final String EXTENSION_POINT = "blackboard.platform.cookieKiller";

  /**
   * Attempts to remove cookies from the response as a request ends.
   *
   * @param request - current request containing the cookie lookup information
   * @param response - current response that needs cookies removed
   */
  void killCookies(final HttpServletRequest request, final HttpServletResponse response);
}
