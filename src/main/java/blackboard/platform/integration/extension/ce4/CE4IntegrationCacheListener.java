package blackboard.platform.integration.extension.ce4;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.service.IntegrationEventListener;

import java.sql.Connection;

public class CE4IntegrationCacheListener implements IntegrationEventListener
{

	public void integrationDeleted(Id integrationId, Connection con) throws PersistenceException
	{
	}

	public void userDeIntegrated(Id userId, Id integrationId) throws PersistenceException
	{
	}

	/**
	 * Empties this integration's session and course caches, plus the authentication and settings
	 * caches, so later requests reread settings and log in again.
	 */
	public void integrationCacheFlushed()
	{
		CE4IntegrationCache.flush();
		CE4AuthenticationProvider.flushCaches();
		CE4SettingsHelper.flushCache();
	}

}
