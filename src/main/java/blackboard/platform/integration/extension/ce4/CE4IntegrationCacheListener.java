/*
 * Reacts to integration events: deletion and user deintegration are ignored, while a cache flush
 * empties the CE4 course-id and session caches, then the authentication and settings caches.
 */
package blackboard.platform.integration.extension.ce4;

import blackboard.persist.Id;
import blackboard.platform.integration.service.IntegrationEventListener;

public class CE4IntegrationCacheListener implements IntegrationEventListener
{

	public void integrationDeleted(Id integrationId)
	{
	}

	public void userDeintegrated(Id userId)
	{
	}

	public void integrationCacheFlushed()
	{
		CE4IntegrationCache.flush();
		CE4AuthenticationProvider.flushCaches();
		CE4SettingsHelper.flushCache();
	}

}
