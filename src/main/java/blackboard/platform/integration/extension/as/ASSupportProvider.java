package blackboard.platform.integration.extension.as;

import blackboard.platform.integration.extension.AbstractSupportProvider;
import blackboard.platform.integration.provider.SupportProvider;

/**
 * Implements support provider for the AS connector.
 */
public class ASSupportProvider extends AbstractSupportProvider implements SupportProvider
{
    /**
     * Reports every feature as supported.
     * @param feature The Feature to return support for
     * @return Always true
     */
    @Override
    public boolean isFeatureSupported(Feature feature)
    {
        // Claims every feature, including ones this connector's providers still leave to the
        // throwing defaults.
        return true;
    }
}
