package blackboard.platform.branding;

import blackboard.platform.session.CookieUtil;
import blackboard.util.RequestUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tracks the high contrast preference only by whether a named cookie is present; the cookie's
 * value is never read.
 */
public class PersonalStyleHelper {

  // cookie flags
  public static final String HIGH_CONTRAST_COOKIE     = "blackboard.personal.style.high.contrast";

  /**
   * check to see if the high contrast cookie exists for the user
   * 
   * @param request
   *          HttpServletRequest
   * @return true if the high contrast cookie exists, false otherwise
   */
  public static boolean isHighContrast(HttpServletRequest request) {
    return null != getHighContrastCookie(request, HIGH_CONTRAST_COOKIE);
  }

  /**
   * Create the high contrast cookie if not exists. Remove it, otherwise.
   * 
   * @param request
   *          HttpServletRequest
   * @param response
   *          HttpServletResponse
   */
  public static void toggleContrast(HttpServletRequest request, HttpServletResponse response) {
    Cookie cookie = getHighContrastCookie(request, HIGH_CONTRAST_COOKIE);

    if (null == cookie) {
      // The cookie name doubles as its value, because only its presence matters.
      RequestUtil.setCookie(request, response, HIGH_CONTRAST_COOKIE, HIGH_CONTRAST_COOKIE);
    } else {
      CookieUtil.removeCookie(request, response, HIGH_CONTRAST_COOKIE);
    }
  }

  /**
   * get the high contrast cookie with given key.
   * 
   * @param request
   * @param key
   *          cookie name
   * @return cookie objects if found, null otherwise
   */
  private static Cookie getHighContrastCookie(HttpServletRequest request, String key) {
    // getCookies returns null when the request carries no cookies, which is handled as not found.
    Cookie cookieList[] = request.getCookies();

    if (cookieList == null) {
      return null;
    }

    for (Cookie cookie : cookieList) {
      // Returns the first cookie whose name matches; names are compared case-sensitively.
      if (key.equals(cookie.getName())) {
        return cookie;
      }
    }

    return null;
  }
}
