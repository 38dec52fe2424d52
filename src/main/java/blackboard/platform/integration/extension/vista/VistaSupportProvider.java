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
        // Features of this version for the navigation items the integration enables (see
        // IntegrationUtils.NavigationItemFeature); the other items are not governed by a feature.
        _features.add(Feature.AdminEditUser);
        _features.add(Feature.AdminEditCourseEnrollments);
        
        // Enable the course properties menu item
        _features.add(Feature.AdminEditCourse);
        
        _features.add(Feature.UserEditPersonalInformation);
        _features.add(Feature.ChangeUserPassword);
    }
    
    
    public VistaSupportProvider() {
        super(_features);
    }
 
}
