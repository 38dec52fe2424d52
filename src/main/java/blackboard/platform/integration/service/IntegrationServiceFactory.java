package blackboard.platform.integration.service;

import blackboard.platform.integration.service.impl.IntegrationServiceImpl;

/**
 * Factory to return an implementation of {@link IntegrationService}
 * 
 */
public class IntegrationServiceFactory
{

    /**
     * Gets an instance of a IntegrationService implementation
     * 
     * @return IntegrationService implementation
     */
    public static IntegrationService getInstance()
    {
        // A new IntegrationServiceImpl is created on every call, so no instance is shared.
        return new IntegrationServiceImpl();
    }

}
