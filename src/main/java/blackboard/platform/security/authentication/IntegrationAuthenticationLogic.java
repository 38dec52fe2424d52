package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManager;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * This Adds Authentication support for authentication delegation for LMS Integrations.
 *
 */
public class IntegrationAuthenticationLogic
{

	private static final String PASSWORD_AUTHENTICATION = "pass_auth";
	private static final String STATE_PARM = "integration-state";

	protected LogService _logger = null;

	// Singleton to avoid having to initialize LogService on each invocation
	private static IntegrationAuthenticationLogic _instance = new IntegrationAuthenticationLogic();

	private IntegrationAuthenticationLogic()
	{
		try
		{
			_logger = LogServiceFactory.getInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected static IntegrationAuthenticationLogic getInstance()
	{
		return _instance;
	}

	/**
	 * 
	 * @return true if there is at least one LMS Integration in the System which means Authentication support for LMS
	 *         integration delegation is enabled
	 */
	protected boolean isIntegrationDelegationEnabled()
	{
		boolean isIntegrationDelegationEnabled = false;

		try
		{
			isIntegrationDelegationEnabled = LmsIntegrationManagerExFactory.getInstance().isSystemIntegrated();
		}
		catch (PersistenceException pe)
		{
			_logger.logDebug("Unable to determine whether any integrations exist for authentication delegation: ", pe);
		}
		return isIntegrationDelegationEnabled;
	}

	/**
	 * 
	 * @param userIdParamInRequest
	 * @return true if Integration logic needs to be invoked. Integration logic is enabled only when
	 *         authentication delegation support to LMS System Integration exists and there is a user
	 *         login in request and the user is tied to LMS System Integration
	 */
	protected boolean invokeIntegrationLogic(String userIdParamInRequest)
	{
		// no user name in request so nothing we can do
		if (userIdParamInRequest == null)
		{
			return false;
		}

		if (!isIntegrationDelegationEnabled())
		{
			return false;
		}

		String userName = userIdParamInRequest;
		if (StringUtil.isEmpty(userName))
		{
			return false;
		}

		try
		{
			UserDbLoader userDbLoader = (UserDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
					.getLoader("UserDbLoader");
			User user = userDbLoader.loadByUserName(userName);
			if (null == user)
			{
				// if user cannot be derived from request then use common authentication logic as authentication logic
				// might add user.
				return false;
			}
			else
			{
				// More stringent check to see if the user is tied to an integration present in the system
				UserIntegrationManager intManager = UserIntegrationManagerFactory.getInstance();
				return intManager.isUserOwnedByIntegration(user.getId());	
			}
		}
		catch (PersistenceException pe)
		{
			_logger.logDebug("Error processing authentication request: ", pe);
			return false;
		}

	}

	/**
	 * 
	 * @param request
	 * @return if auth request is about password check fail then do the redirect
	 */
	protected boolean isIntegratedRequestAuthenticate(HttpServletRequest request)
	{
		String errorMsg = (String) request.getAttribute(STATE_PARM);
		if (StringUtil.isEqual(errorMsg, PASSWORD_AUTHENTICATION))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	protected BbResourceBundle getBundle()
	{
		return SecurityUtil.getBundle();
	}

}
