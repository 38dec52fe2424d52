package blackboard.platform.integration.extension;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.provider.IntegrationProvider;

import java.util.Set;

/**
 * Base for integration extensions. By default connector queries throw, the version is 1, and only
 * some provider types resolve to an id.
 */
public abstract class AbstractIntegrationExtension implements IntegrationExtension
{
    /**
     * Requests the connector types supported by this extension.
     *
     * @return The supported connector types.
     * @throws IntegrationException If the method is not supported.
     */
    public Set<String> getConnectorTypes()
    {
        // Unsupported by default, so every extension must override this to declare its connector
        // types.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Retrieves the display name of the specified connector.
     *
     * @param connectorType The connector to be used for remote calls.
     * @return A displayable name of the connector type.
     */
    public String getConnectorName(String connectorType)
    {
        // Unsupported by default; subclasses decide the display name, and may return null.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Invoked by the Web Proxy to indicate to Bb Learn that any cached values for this structure
     * should be flushed. The values affected are returned by all <code>getConnector...</code>
     * methods implemented by this class.
     */
    public void flushConnectorCache()
    {
    }

    /**
     * Retrieves the id of the provider of the given type.
     *
     * @param providerType The type of provider to retrieve.
     * @return null for the Announcement, ContentSystem and Migration provider types.
     * @throws IntegrationException For all other provider types.
     */
    public String getProviderId(IntegrationProvider.ProviderType providerType)
    {
        // Announcement, ContentSystem, Migration and Management map to null, meaning no provider of
        // that type.
        // Any other type, or a type with no case here, falls through to the throw.
        switch (providerType) {
            case Announcement:
            case ContentSystem:
            case Migration:
            case Management:
                return null;
        }
        // Reached for every provider type not listed above, unless a subclass handles it first.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Used to determine the API version being used by this plug-in.

     * @return The API version being used by this plug-in.
     */
    public int getConnectorVersion() {
        // Fixed at 1; a subclass using a different API version must override this.
        return 1;
    }
}
