package blackboard.platform.integration.service;

import blackboard.persist.Id;

/**
 * Service using LmsIntegrations to create IntegrationSession objects representing a user's integration information. 
 *
 */
public interface IntegrationService
{

    /**
     * Gets the IntegrationSession of the user
     * 
     * @return IntegrationSession corresponding to the logged in user
     * @throws IntegrationException - If the requested userId is null
     */
    public IntegrationSession getIntegrationSession();


    /**
     * Gets the IntegrationSession of the user
     * 
     * @param userId - userId to lookup the user
     * @return IntegrationSession corresponding to the userid
     * @throws IntegrationException - if user ID is null
     */
    public IntegrationSession getIntegrationSession(Id userId);

    /**
     * gets the IntegrationSetting associated with the IntegrationID
     * @param id
     * @return IntegrationSettings for the Integration
     * @throws IntegrationException - if the Integration ID cannot be found
     */
    public IntegrationSettings getIntegrationSettings(Id id);

    
}
