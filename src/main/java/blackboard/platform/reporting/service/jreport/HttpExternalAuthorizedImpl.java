/*
 * Connects the report engine's HTTP login to the platform session: an unauthenticated request is
 * redirected to the platform login page, and the engine's user is whichever platform user the
 * current context holds, identified by user name.
 */
package blackboard.platform.reporting.service.jreport;

import blackboard.data.user.User;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.authentication.HttpAuthUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jet.server.api.UserSession;
import jet.server.api.http.HttpExternalAuthorized;

/**
 * NB! This class is referred to by its full class name in the 
 * BbServerEnv.java file using Class.getName(). 
 */
public class HttpExternalAuthorizedImpl implements HttpExternalAuthorized
{

	public boolean handleUnAuthenticatedRequest(HttpServletRequest request,
			HttpServletResponse response, String authScheme, String realm)
			throws IOException
	{
		HttpAuthUtil.sendLoginRedirect(request, response);
		return false;
	}
	
	public String getExternalAuthorizedUser(String service, HttpServletRequest request)
	{
		User user = ContextManagerFactory.getInstance().getContext().getUser();
		// A context without a user gives null rather than a user name.
		return (user == null ? null : user.getUserName());
	}
	
	public boolean askInvalidate(UserSession userSession)
	{
		return true;
	}
	
	public void notifyLogout(UserSession userSession){}


	public String getExternalAuthorizedUser(String service, Object reqInfo)
	{
		// A null reqInfo, or any object other than a servlet request, yields null.
		if(reqInfo instanceof HttpServletRequest)
		{
			return getExternalAuthorizedUser(service, (HttpServletRequest)reqInfo);
		}
		else
		{
			return null;
		}
	}
}
