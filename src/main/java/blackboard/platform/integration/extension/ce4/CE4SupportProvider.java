package blackboard.platform.integration.extension.ce4;

import blackboard.platform.integration.extension.SupportProviderImpl;
import blackboard.platform.integration.provider.SupportProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends the base SupportProviderImpl class and injects the support to be used for
 * the configured external server.
 *
 */
public class CE4SupportProvider extends SupportProviderImpl
	implements SupportProvider
{
    /**
     * Filled once when the class loads. The same list instance is handed to every
     * CE4SupportProvider, so each instance reports the same features.
     */
    private static List<Feature> _features = new ArrayList<Feature>();

    static
    {
        // Features of this version for the navigation items the integration enables (see
        // IntegrationUtils.NavigationItemFeature); the other items are not governed by a feature.
		_features.add(Feature.AdminEditUser);
        _features.add(Feature.AdminEditCourse);
		_features.add(Feature.ChangeUserPassword);
    }

    public CE4SupportProvider()
    {
        // The base class receives this shared static list, not a per-instance copy.
        super(_features);
    }
}
