package blackboard.platform.integration.extension;

import blackboard.platform.integration.provider.SupportProvider;

/**
 * A support provider is used to provide information to Bb Learn about the LMS.
 */
public abstract class AbstractSupportProvider extends AbstractIntegrationProvider
                                              implements SupportProvider
{
    /**
     * Returns "true" if the specified Feature is supported by the LMS. Otherwise, "false".
     * This implementation always returns false.
     *
     * @param feature The <code>Feature</code> to return support for.
     * @return true if the feature is supported by the LMS.
     */
    public boolean isFeatureSupported(Feature feature)
    {
        // The default reports every feature as unsupported; a subclass must override this to claim
        // any feature.
        return false;
    }
}
