package blackboard.platform.nautilus.service.internal;

import blackboard.platform.nautilus.service.impl.DiscoveryQueueManagerImpl;

public class DiscoveryQueueManagerFactory
{
	/**
	 * Created once when the class loads; every caller of getInstance shares this one manager.
	 */
	private static final DiscoveryQueueManager INSTANCE = new DiscoveryQueueManagerImpl();

	/**
	 * Provides the standard Discovery Queue Manager implementation
	 *
	 * @return an instance of the discovery queue manager
	 */
	public static DiscoveryQueueManager getInstance()
	{
		return INSTANCE;
	}
}
