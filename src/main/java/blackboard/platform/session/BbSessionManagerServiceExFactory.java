package blackboard.platform.session;

import blackboard.platform.BbServiceManager;

public class BbSessionManagerServiceExFactory
{

	public static final BbSessionManagerServiceEx getInstance()
	{
		// The service is registered under BbSessionManagerService; its implementation is the
		// extended service.
		return (BbSessionManagerServiceEx) BbServiceManager
				.safeLookupService(BbSessionManagerService.class);
	}

}
