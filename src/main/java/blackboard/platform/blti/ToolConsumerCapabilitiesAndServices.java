package blackboard.platform.blti;

import java.util.List;

/**
 * Holder of {@code ToolConsumerProfile} capabilitiesOffered and services arrays.
 */
public class ToolConsumerCapabilitiesAndServices
{
    private List<String> _capabilities;
    private List<ToolConsumerService> _services;

    /**
     * Constructor.
     *
     * @param capabilities - List of capabilities.
     * @param services - List of services providing 'callbacks' to LTI Consumer.
     */
    public ToolConsumerCapabilitiesAndServices(
            List<String> capabilities,
            List<ToolConsumerService> services)
    {
        // Both lists are kept as passed, with no copy or null check. The getters return these same
        // objects, so changes show through on both sides.
        _capabilities = capabilities;
        _services = services;
    }

    /**
     * Getter for capabilities value.
     * @return - List of capabilities that can be used with the ToolConsumerProfile associated with this object.
     */
    public List<String> getCapabilities()
    {
        return _capabilities;
    }

    /**
     * Getter for services value.
     * @return - List of services available for use by an LTI tool.
     */
    public List<ToolConsumerService> getServices()
    {
        return _services;
    }
}
