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
		_features.add(Feature.user_roles);
		_features.add(Feature.user_properties);
		_features.add(Feature.list_caliper_unit_memberships_by_user);
		_features.add(Feature.list_orgs_by_user);
		_features.add(Feature.list_courses_by_user);
        _features.add(Feature.observer_mod);
        _features.add(Feature.admin_course_course_properties);
        _features.add(Feature.admin_course_list_users);
        _features.add(Feature.admin_course_course_categories);
		_features.add(Feature.my_inst_personal_change_password);
		_features.add(Feature.my_inst_personal_locale);
		_features.add(Feature.my_inst_personal_privacy_options);
		_features.add(Feature.my_inst_personal_set_cdrom);
		_features.add(Feature.my_inst_personal_textbox_options);
    }

    public CE4SupportProvider()
    {
        // The base class receives this shared static list, not a per-instance copy.
        super(_features);
    }
}
