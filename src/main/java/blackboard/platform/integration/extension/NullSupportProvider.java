package blackboard.platform.integration.extension;

import blackboard.platform.integration.provider.SupportProvider;

/**
 * A support provider that reports no feature as supported.
 */
public class NullSupportProvider extends AbstractSupportProvider implements SupportProvider
{
    /**
     * Always returns false.
     *
     * @param feature The <code>Feature</code> to check for support.
     * @return false
     */
    @Override
    public boolean isFeatureSupported(Feature feature)
    {
        // Same result as the inherited method, stated again here.
        return false;
    }
}
