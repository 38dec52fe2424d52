/*
 * Decides whether a request carries a logged-in session by matching a session_id cookie against
 * the bb_session_id request parameter and checking the session store. If no cookie matches but the
 * parameter names a logged-in session, it sets a session_id cookie and a Refresh header that
 * reloads the same URL with its query string. It still returns false, so the caller ends this
 * response, and the reload then arrives carrying the cookie. isAuthenticatedSession is the only
 * check against the store, and it turns persistence failures into false.
 */
package blackboard.collab.util;

import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceExFactory;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionAuthUtil
{
  public static boolean authenticateSession(HttpServletRequest request,
        HttpServletResponse response) throws IOException
  {
    String bbSessionMd5 = request.getParameter("bb_session_id");

    Cookie cookies[] = request.getCookies();
    if (cookies != null)
    {
      for (int i = 0; i < cookies.length; i++)
      {
        Cookie next = cookies[i];
        // Cookie names are matched by prefix with case ignored, so a cookie named "SESSION_ID_X"
        // also counts.
        if (next.getName().toLowerCase().startsWith("session_id"))
        {
          String sessMd5 = cookies[i].getValue();

          LogServiceFactory.getInstance().logDebug(" FOUND SESSION COOKIE MD5: " + sessMd5);

          if (sessMd5 != null)
          {
            if (sessMd5.length() > 2)
            {
              if (bbSessionMd5 != null)
              {
                if (bbSessionMd5.equals(sessMd5) && isAuthenticatedSession(sessMd5))
                {
                  return true;
                }
              }
            }
          }
        }
      }
    }

    response.addHeader("P3P", "CP=\"CAO PSA OUR DEM\"");

    // A parameter of two characters or fewer is rejected before any store lookup, the same limit
    // applied to cookie values above.
    if (bbSessionMd5 == null || bbSessionMd5.length() <= 2 || !isAuthenticatedSession(bbSessionMd5))
    {
      return false;
    }

    response.addCookie(new Cookie("session_id", bbSessionMd5));

    StringBuffer returnUrl = request.getRequestURL();
    String queryString = request.getQueryString();
    if(queryString != null){
      returnUrl.append("?");
      returnUrl.append(queryString);
    }
    response.setHeader("Refresh", "0; URL=" + returnUrl.toString());
    response.flushBuffer();

    return false;
  }

  /**
   * @return true if the hash names a stored session that a user has logged in to
   */
  private static boolean isAuthenticatedSession(String sessionMd5)
  {
    try
    {
      BbSession session = BbSessionManagerServiceExFactory.getInstance().loadSession(sessionMd5, false, false);
      return session != null && session.isAuthenticated();
    }
    catch (PersistenceException e)
    {
      return false;
    }
  }
}
