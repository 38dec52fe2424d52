package blackboard.platform.integration.service;

import blackboard.persist.Id;

import java.util.List;

/**
 * Represents a logged in user's integration, authorization and authentication information
 * 
 * 
 */
public interface IntegrationSession
{

    /**
     * Gets the id of the user this session belongs to.
     * 
     * @return Id of the user who logged in
     */
    public Id getUserId();

    /**
     * The highest priority IntegrationSettings available to the user
     * 
     * @return Highest priority integration available to the user
     */
    public IntegrationSettings getPrimaryIntegration();

    /**
     * The IntegrationSettings available to the user according to default
     * precedence
     * 
     * @return Default ordered list of integrations available to the user
     */
    public List<IntegrationSettings> getIntegrations();

    /**
     * Retrieves the remote system username for the a user
     * considering a given integration.
     *
     * @param integrationId
     *
     * @return String representing the remote username in the given integration
     *         of the Blackboard user.
     */
    public String getRemoteUserName(Id integrationId);
    

}
