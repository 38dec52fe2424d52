package blackboard.platform.reporting.service.jreport;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.authentication.ValidationStatus;
import blackboard.platform.authentication.impl.DefaultUsernamePasswordValidator;
import blackboard.platform.log.LogServiceFactory;

import jet.server.api.custom.security.AuthenticationProvider;

public class BbAuthenticationProvider implements AuthenticationProvider
{

	public String changePassword(String arg0, String arg1, String arg2,
			String arg3, String arg4)
	{
		//Not machine managed.
		return null;
	}

	public boolean isAdminUser(String realm, String userid)
	{
		try
		{
			User u = UserDbLoader.Default.getInstance().loadByUserName(userid);
			boolean isAdm = u.getSystemRole().equals(User.SystemRole.SYSTEM_ADMIN);
			return isAdm;
		}
		catch(PersistenceException pe)
		{
			//This is most likely due to a transient error so for the time being
			//don't treat the user as an administrator.
			LogServiceFactory.getInstance().logDebug(pe.getMessage(), pe);
			return false;
		}
	}

	public boolean isValidUser(String realm, String userid, String password)
	{
		try
		{
			UserDbLoader.Default.getInstance().loadByUserName(userid);
			//The password is checked against the stored one as the default login checks it.
			return new DefaultUsernamePasswordValidator(null).validate(userid, password).getStatus()
				== ValidationStatus.Success;
		}
		catch(KeyNotFoundException knfe)
		{
			//The user does not exist, so don't permit the user to log in.
			return false;
		}
		catch(PersistenceException pe)
		{
			//This is most likely due to a transient error so for the time being
			//don't permit the user to log in.
			LogServiceFactory.getInstance().logDebug(pe.getMessage(), pe);
			return false;
		}
	}

}
