package blackboard.platform.integration.provider;

/**
 * An interface to determine the features the integration provider supports.
 */
public interface SupportProvider extends IntegrationProvider
{
  /**
   * The Features for the Support Provider. 
   */
  public static enum Feature 
  {
    /**
     * Admin Add User 
     */
    AdminAddUser,
    
    /**
     * Admin Edit User 
     */
    AdminEditUser,
    
    /**
     * Admin Add Course
     */
    AdminAddCourse,
    
    /**
     * Admin Edit Course
     */
    AdminEditCourse,
    
    /**
     * Admin Edit Course's Enrollments
     */
    AdminEditCourseEnrollments,
    
    /**
     * User Change Password
     */
    ChangeUserPassword,
    
    /**
     * User Edit Personal Information
     */
    UserEditPersonalInformation,
    
    /**
     * Convert User
     */
    ConvertUser,
    
    /**
     * Convert Course
     */
    ConvertCourse,
    
    /**
     * Extract Course from URL
     */
    ExtractCourseFromUrl;

    // Case-insensitive lookup; null if no feature matches
    public static final Feature fromExternalString(String strFeature)
    {
      // Scans every constant in declaration order; names are unique, so at most one can match.
      for (Feature feature : values())
      {
        // The comparison ignores case, so "adminadduser" and "AdminAddUser" both resolve; a null
        // argument never matches.
        if (feature.name().equalsIgnoreCase(strFeature))
        {
          return feature;
        }
      }
      // Callers must handle null for unknown or misspelled feature strings, since no exception is
      // thrown.
      return null;
    }
  }
  
  /**
   * Whether a Feature is supported or not.
   * @param feature The feature to check
   * @return True if the feature is supported
   */
  public boolean isFeatureSupported(Feature feature);  
}
