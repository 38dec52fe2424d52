package blackboard.platform.integration.extension;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.provider.ContentSystemProvider;

/**
 * Defines the components of a content system provider.
 */
public abstract class AbstractContentSystemProvider extends AbstractIntegrationProvider
                                                    implements ContentSystemProvider
{
    /**
     * Invoked by the Web Proxy to indicate to Bb Learn that the LMS is either up or down. Items
     * affected by this include the availability of course links and course/user creation in Bb
     * Learn.
     *
     * @param available Set to true if the LMS is believed to be available to receive
     * links.
     *
     * @throws IntegrationException If the provider implementation encounters a specific error from
     * which it is unable to recover. When thrown, a message is logged and presented to the
     * requesting user with a "retry later" type response.
     */
    public void updateContentSystemAvailability(boolean available) {
        // Unsupported by default, so an availability update from the Web Proxy fails until a
        // subclass overrides this.
        throw new IntegrationException("Method not implemented");
    }
}
