package blackboard.platform.session;

import blackboard.platform.BbServiceManager;

/** Factory for getting the {@link BbSessionManagerService}. */
public class BbSessionManagerServiceFactory
{

	/**
	 * Returns an instance of the session manager service.
	 * 
	 * @return The SessionManagerService
	 */
	public static final BbSessionManagerService getInstance()
	{
		// safeLookupService is used here in place of a direct cast of a new instance, so the
		// registered singleton is returned.
		return (BbSessionManagerService) BbServiceManager
				.safeLookupService(BbSessionManagerService.class);
	}

}
