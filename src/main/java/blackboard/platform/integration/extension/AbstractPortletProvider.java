package blackboard.platform.integration.extension;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.integration.portlet.PortletDataElement;
import blackboard.platform.integration.provider.PortletProvider;

import java.util.List;
import java.util.Map;

/**
 * A portlet provider is used to return values for user-specific LMS data back to Bb Learn.
 * Portlets are used to represent this data to users of the system.
 */
public abstract class AbstractPortletProvider extends AbstractIntegrationProvider
                                              implements PortletProvider
{
    /**
     * getPortalData() retrieves user-specific data from the LMS and returns meaningful information
     * to the Portlet to be represented to the user.
     *
     * @param type An enumeration representing the portlet to be requested.
     * @param lmsUserKeyToSourceXO Cached module data, keyed by string.
     * @return A list of PortletDataElement objects used to populate the portlet's in Bb Learn.
     * @throws IntegrationException If the method is not supported.
     */
    public List<PortletDataElement> getPortalData(PortletType type, Map<String, IntegratedModuleCacheData> lmsUserKeyToSourceXO)
    {
        // Unsupported by default. A subclass must override this for every type it lists in
        // getSupportedPortletTypes.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Requests a list of portlet types supported by the implemented connector. The types must
     * translate to LMS actions that may be executed using the connector.
     *
     * @return A list of PortletType items supported by the connector.
     * @throws IntegrationException If the method is not supported.
     */
    public List<PortletType> getSupportedPortletTypes()
    {
        // Throws instead of returning an empty list, so a caller cannot use this default to find
        // out that no portlets are supported.
        throw new IntegrationException("Method not implemented");
    }
}
