package blackboard.collab.util;

import blackboard.platform.log.LogServiceFactory;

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
                if (bbSessionMd5.equals(sessMd5))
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

    if (bbSessionMd5 == null || bbSessionMd5.length() <= 2)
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
}
