/*
 * Clears two platform cookies, the guest session locale and the high-contrast style setting, by
 * passing each cookie name to CookieUtil.removeCookie along with the current request and response.
 */
package blackboard.platform.session.impl;

import blackboard.platform.session.CookieKiller;
import blackboard.platform.session.CookieUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What cookies the platform needs taken care of.
 */
public class PlatformCookieKiller implements CookieKiller
{

  @Override
  public void killCookies(HttpServletRequest request, HttpServletResponse response)
  {
    // Each call clears one cookie, so clearing another cookie needs another call here.
    CookieUtil.removeCookie(request, response, "guest.session.locale");
    CookieUtil.removeCookie(request, response, "blackboard.personal.style.high.contrast");
  }
}
