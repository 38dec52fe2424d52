package blackboard.platform.reporting.service.jreport;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;

import java.security.Permission;

import jet.server.api.custom.security.AuthorizationProvider;

public class BbAuthorizationProvider implements AuthorizationProvider
{

	public boolean isPermissionOk(String realm, String username, String resourcePath,
			int versionNumber, Permission permission)
	{
		//simply return true as all users have full read access
		return true;
	}

	public boolean checkPrivilege(String realm, String userid, String entName)
	{
		try
		{
			User u = UserDbLoader.Default.getInstance().loadByUserName(userid);
			if(u.getSystemRole().equals(User.SystemRole.SYSTEM_ADMIN))
			{
				//Admin can do anything so permit true.
				return true;
			}
			Entitlement ent = new Entitlement(entName);
			return SecurityUtil.userHasEntitlement(u, null, ent);
		}
		catch(PersistenceException pe)
		{
			//This is most likely a transient error so for the time being return
			//false.
			LogServiceFactory.getInstance().logDebug(pe.getMessage(), pe);
			return false;
		}
	}
}
