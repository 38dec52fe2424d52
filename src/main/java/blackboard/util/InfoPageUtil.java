package blackboard.util;

import blackboard.platform.log.LogServiceFactory;

import javax.servlet.http.HttpServletResponse;

/**
 * This is a handy utility to redirect users to a very basic web page on their behalf
 */
public class InfoPageUtil {
	
	/**
	 *redirect utility for the generic receipt page
	 */
	public static final void redirectToFeatureUnavailablePage(String title, String message, HttpServletResponse response){
		try {
			String url = "/webapps/blackboard/admin/generic_receipt.jsp?title=" + UrlUtil.encodeUrl(title) + "&msg=" + UrlUtil.encodeUrl(message);
			response.sendRedirect(url);
		} catch (Exception e) {
			//cannot redirect, not much you can do...
			LogServiceFactory.getInstance().logError("Error trying to forward to and informational page", e);
		}
	}
}
