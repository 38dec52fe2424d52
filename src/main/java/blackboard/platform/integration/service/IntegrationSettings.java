package blackboard.platform.integration.service;

import blackboard.persist.Id;

import java.util.Calendar;

/**
 * IntegrationSettings define the integration, and other information of an
 * integration related to a specific user. This information is readonly and can
 * be used to determine the login state of a user
 * 
 * 
 */
public interface IntegrationSettings
{

    /**
     * Gets the short name of the Integration
     * 
     * @return Short name of integration
     */
    public String getIntegrationShortName();

    /**
     * Gets the long name of the integration
     * 
     * @return Long name of integration
     */
    public String getIntegrationLongname();

    /**
     * Gets the integration target system
     * 
     * @return Target System of integration
     */
    public String getIntegrationTargetSystem();

    /**
     * Gets the date the integration was created
     * 
     * @return Date the integration was created, null if not available
     */
    public Calendar getIntegrationCreateDate();

    /**
     * Gets the integration institution guid
     * 
     * @return Institution guid
     */
    public String getIntegrationGUID();

    /**
     * Gets the authentication properties
     * 
     * @return Authentication properties
     */
    public String getAuthenticationProperties();

    /**
     * Gets the Single Sign On properties
     * 
     * @return SSO properties
     */
    public String getSSOProperties();

    /**
     * Are the defined integration settings enabled
     * 
     * @return Whether the Integration is enabled
     */
    public boolean isIntegrationEnabled();

    /**
     * The priority of the associated integration
     * 
     * @return Priority of the integration
     */
    public int getIntegrationPriority();
    
    /**
     * Gets the integrationId for the associated settings
     * 
     * @return Id of the integration
     */
    public Id getIntegrationId();

}
