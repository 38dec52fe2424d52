package blackboard.platform.session;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class that deals with cookies.
 */
public class CookieUtil
{
	/**
	 * Removes all cookies matching a given name. This also ensures that correct maxAge values are
	 * applied.
	 * 
	 * @param request
	 *            The request containing cookies
	 * @param response
	 *            The response in which cookies have not been sent
	 * @param cookie
	 *            The name of the cookie to remove
	 */
	public static void removeCookie(final HttpServletRequest request,
			final HttpServletResponse response, final String cookie)
	{
		final Cookie[] requestCookies = request.getCookies();
		// getCookies() returns null when the request carries no cookies
		if (requestCookies == null)
		{
			// A request with no cookies leaves nothing to expire and adds nothing to the response.
			return;
		}
		final int numCookies = requestCookies.length;
		for (int i = 0; i < numCookies; i++)
		{
			final Cookie currentCookie = requestCookies[i];
			final String cookieName = currentCookie.getName();
			if (cookieName != null && cookieName.equals(cookie))
			{
				// Every cookie with a matching name is expired, so duplicates sent under different
				// paths or domains are all cleared.
				final Cookie resetCookie = new Cookie(cookieName, "");
				String path = currentCookie.getPath();
				if (path == null || path.length() == 0)
				{
					// A reset cookie only replaces the original when path and domain match; an
					// empty path falls back to "/".
					path = "/";
				}
				resetCookie.setPath(path);
				final String domain = currentCookie.getDomain();
				if (domain != null && domain.length() > 0)
				{
					resetCookie.setDomain(domain);
				}
				// Max age 0 tells the browser to delete the cookie at once.
				resetCookie.setMaxAge(0);
				response.addCookie(resetCookie);
			}
		}
	}

	/**
	 * Returns the request's cookies of the given name, in the order the request sends them.
	 * 
	 * @param request
	 *            The request containing cookies
	 * @param cookie
	 *            The name of the cookies
	 * @param ignoreCase
	 *            Whether the name is matched regardless of case
	 */
	public static Set<Cookie> getCookies(final HttpServletRequest request, final String cookie,
			final boolean ignoreCase)
	{
		final Set<Cookie> result = new LinkedHashSet<Cookie>();
		final Cookie[] requestCookies = request.getCookies();
		if (requestCookies != null)
		{
			for (final Cookie currentCookie : requestCookies)
			{
				final String cookieName = currentCookie.getName();
				if (cookieName != null
						&& (ignoreCase ? cookieName.equalsIgnoreCase(cookie) : cookieName.equals(cookie)))
				{
					result.add(currentCookie);
				}
			}
		}
		return result;
	}
}
