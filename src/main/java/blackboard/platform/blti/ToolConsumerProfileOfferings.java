package blackboard.platform.blti;

import blackboard.base.IMultiFactory;
import blackboard.platform.extension.util.ExtensionIFactory;

/**
 * Services and capabilities supplied to LTI Consumers as the LTI JSON Profile.
 * To supply custom capabilities/services to be integrated into this profile, implement this interface and register
 * against the extension point service.
 */
public interface ToolConsumerProfileOfferings
{
    public static final String EXTENSION_POINT = "blackboard.platform.bltiToolConsumerProfileOfferings";

    /**
     * Collects every implementation registered under EXTENSION_POINT. Each one contributes its own
     * capabilities and services to the consumer profile.
     */
    public static final IMultiFactory<ToolConsumerProfileOfferings> Factory =
            ExtensionIFactory.getMultiFactory(ToolConsumerProfileOfferings.class, EXTENSION_POINT, true);

    /**
     * Return services and capabilities offered to Tool Providers.
     * @return List of services and list of capabilities offered to Tool Providers. Must not return null.
     */
    public ToolConsumerCapabilitiesAndServices getConsumerOfferings();
}
