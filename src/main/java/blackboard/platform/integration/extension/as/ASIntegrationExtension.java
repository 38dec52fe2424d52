package blackboard.platform.integration.extension.as;

import blackboard.platform.integration.extension.AbstractIntegrationExtension;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.provider.IntegrationProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Integration extension for the AS9 connector type.
 */
public class ASIntegrationExtension extends AbstractIntegrationExtension {

    /**
     * Shared mutable set. getConnectorTypes returns it directly, so a change made by a caller
     * affects all later calls.
     */
    private static final Set<String> CONNECTOR_TYPES = new HashSet<String>();

    static {
        // The single connector type this extension declares.
        CONNECTOR_TYPES.add("AS9");
    }

    /**
     * Requests a list of connector types supported by this connector, which
     * translate to LMS actions that may be executed using the supported connectors.
     *
     * @return A list of String connector types supported by this implementation.
     */
    @Override
    public Set<String> getConnectorTypes() {
        // Returns the shared instance, not a copy.
        return CONNECTOR_TYPES;
    }

    /**
     * Requests the friendly name of the specified connector to display
     * to users in the Web Proxy Client UI.
     *
     * @param connectorType The connector type to name.
     * @return A friendly name of the specified connector type; this implementation
     * returns null.
     */
    @Override
    public String getConnectorName(String connectorType) {
        // Null name; callers displaying it must handle that.
        return null;
    }

    /**
     * Invoked by Bb Learn to retrieve the ID of the provider used to create, read,
     * update, and delete (CRUD) LMS records in Bb Learn.
     *
     * @param providerType The type of provider to retrieve.
     * @return ID of the provider for Support and Authentication providers; other
     * types are handled by the superclass.
     */
    @Override
    public String getProviderId(IntegrationProvider.ProviderType providerType) {
        switch (providerType) {
            case Authentication:
                // These ids must match the names under which the AS providers are registered
                // elsewhere.
                return "asAuthenticationProvider";
            case Support:
                return "asSupportProvider";
        }

        // Other types fall back to the parent: null for Announcement, ContentSystem and Migration,
        // and an IntegrationException for the rest.
        return super.getProviderId(providerType);
    }

    /**
    * Returns the structural version of this integration extension.
    *
    * @return Version1
    */
    public IntegrationExtension.Version getVersion() {
        // Separate from getConnectorVersion, which is still inherited and returns 1.
        return IntegrationExtension.Version.Version1;
    }
}
