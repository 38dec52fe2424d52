/*
 * Holds one user's integration view: a user id, a primary IntegrationSettings and a list of
 * settings. The service fills these through the setters before handing the session out. Getters
 * return the stored references as they are. The remote username is not stored; it is queried
 * afresh on each call using the stored user id.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.service.IntegrationSession;
import blackboard.platform.integration.service.IntegrationSettings;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

/**
 * Implementation of {@link IntegrationSession}
 * 
 * 
 */
public class IntegrationSessionImpl implements IntegrationSession
{
    /**
     * The user id must be set before getRemoteUserName is called, because that lookup passes this
     * field as the user.
     */
    private Id userId;
    private IntegrationSettings primaryIntegration;
    private List<IntegrationSettings> integrations;

    public void setIntegrations(List<IntegrationSettings> integrations)
    {
        this.integrations = integrations;
    }

    public void setPrimaryIntegration(IntegrationSettings primaryIntegration)
    {
        this.primaryIntegration = primaryIntegration;
    }

    public Id getUserId()
    {
        return userId;
    }

    /**
     * Returns the very list passed to setIntegrations, not a copy, so changes made by a caller are
     * seen by everyone holding this session.
     */
    public List<IntegrationSettings> getIntegrations()
    {
        return integrations;
    }

    public IntegrationSettings getPrimaryIntegration()
    {
        return primaryIntegration;
    }

    public void setUserId(Id userId)
    {
        this.userId = userId;
    }

    /**
     * Each call performs a new lookup for the given integration and the stored user. If the lookup
     * throws, the error is logged and null is returned, so callers must handle null and cannot
     * tell a failure apart from a null username.
     */
    public String getRemoteUserName(Id integrationId)
    {
        String remoteUserName = null;
        try
        {
            remoteUserName = UserIntegrationManagerFactory.getInstance().getLmsUsername(integrationId, this.userId);
        }
        catch (KeyNotFoundException e)
        {
            LogServiceFactory.getInstance().logError("Integration not found for user: integrationId" + integrationId + ",userid:" + this.userId, e);
        }
        catch (PersistenceException e)
        {
            LogServiceFactory.getInstance().logError("Failed to retrieve for user: integrationId" + integrationId + ",userid:" + this.userId, e);
        }
        
        return remoteUserName;
    }
    
    private LmsIntegrationManager getLmsIntegrationManager()
    {
        LmsIntegrationManager intManager = LmsIntegrationManagerFactory.getInstance();
        return intManager;
    }    
}
