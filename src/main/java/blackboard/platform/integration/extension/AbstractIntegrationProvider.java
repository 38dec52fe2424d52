package blackboard.platform.integration.extension;

import blackboard.persist.Id;
import blackboard.platform.integration.provider.IntegrationProvider;
import blackboard.platform.integration.service.IntegrationContext;

/**
 * Represents an integration provider with an id. This interface must be implemented by all
 * providers.
 */
public abstract class AbstractIntegrationProvider implements IntegrationProvider
{
    /**
     * Null until initializeProvider runs. The getters below depend on it being set first.
     */
    private IntegrationContext _integrationContext;

    /**
     * Called by the Bb Learn web proxy to tell the provider integration implementation about the
     * integration it belongs to.
     *
     * @param context Data about the specific integration implementation, connector, and provider
     *                involved.
     */
    public void initializeProvider(IntegrationContext context)
    {
         // Replaces any earlier context, so a provider instance holds one integration at a time.
         _integrationContext = context;
    }

    /**
     * Throws NullPointerException if called before initializeProvider has set the context.
     */
    protected Id getIntegrationId()
    {
        // The id comes from the current context, so it follows any later call to
        // initializeProvider.
        return _integrationContext.getIntegrationId();
    }

    /**
     * Returns null before initializeProvider has been called.
     */
    protected IntegrationContext getIntegrationContext()
    {
        return _integrationContext;
    }
}
