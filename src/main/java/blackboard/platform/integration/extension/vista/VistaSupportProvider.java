package blackboard.platform.integration.extension.vista;

import blackboard.platform.integration.extension.SupportProviderImpl;
import blackboard.platform.integration.provider.SupportProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares which platform features a Vista integration supports.
 */
public class VistaSupportProvider extends SupportProviderImpl implements SupportProvider {
    
    /**
     * Filled once at class load and shared by every instance. Each constructor hands this same
     * list to the superclass, so adding to it affects all providers.
     */
    private static List<Feature> _features = new ArrayList<Feature>();
    
    static {
        
        _features.add(Feature.user_roles);
        _features.add(Feature.user_properties);
        _features.add(Feature.list_caliper_unit_memberships_by_user);
        _features.add(Feature.list_orgs_by_user);
        _features.add(Feature.list_courses_by_user);
        _features.add(Feature.manage_course_enrollment);
        _features.add(Feature.observer_mod);
        
        // Enable the course properties menu item
        _features.add(Feature.admin_course_course_properties);
        
        // Enable the list users button on the course manage page
        _features.add(Feature.admin_course_list_users);
        
        // Enable the course categories menu item
        _features.add(Feature.admin_course_course_categories);
        
        _features.add(Feature.my_inst_personal_edit);
        _features.add(Feature.my_inst_personal_change_password);
        _features.add(Feature.my_inst_personal_locale);
        _features.add(Feature.my_inst_personal_privacy_options);
        
        // Enable the Personal Information / MyWebCT CD Rom menu item
        _features.add(Feature.my_inst_personal_set_cdrom);
        
        // Enable the Personal Information / Set Text Box Options menu item
        _features.add(Feature.my_inst_personal_textbox_options);
    }
    
    
    public VistaSupportProvider() {
        super(_features);
    }
 
}
