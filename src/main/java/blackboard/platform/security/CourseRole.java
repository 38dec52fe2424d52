package blackboard.platform.security;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.EnumValueMappingHelper;
import blackboard.persist.impl.mapping.annotation.Cacheable;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

/**
 * A role held in a course or organization. The stored names are keys that are localized through
 * the course_roles bundle.
 */
@Cacheable
public class CourseRole extends BbObject
{

  /**
   * Default Serial Version UID
   */
  private static final long serialVersionUID = 2610954738325657107L;

  public static final DataType DATA_TYPE = new DataType(CourseRole.class);
  public static final String RESOURCE_BUNDLE = "course_roles";
  /**
   * Filled on the first call to the matching getCached method and kept for the object's life. The
   * setters do not reset them.
   */
  private String _cachedOrgName = null;
  private String _cachedCourseName = null;

  public enum Ident {
    Student("S"),
    Instructor("P"),
    TeachingAssistant("T"),
    CourseBuilder("B"),
    Grader("G"),
    Guest("U");

    Ident(String identifier)
    {
      _identifier = identifier;
    }

    public String getIdentifier()
    {
      return _identifier;
    }

    public static Ident fromIdentifier(String identifier)
    {
      for (Ident ident : values())
      {
        // Case-sensitive match. Null or unknown identifiers return null.
        if (ident.getIdentifier().equals(identifier))
          return ident;
      }
      return null;
    }

    public static boolean isStudent(String identifier)
    {
      // Calls equals on the constant, so a null identifier gives false instead of throwing.
      return Student.getIdentifier().equals(identifier);
    }

    public static boolean isGuest(String identifier)
    {
      return Guest.getIdentifier().equals(identifier);
    }

    private String _identifier = null;
  }

  /**
   * Public constructor for CourseRole. This creates an CourseRole object with default values. It also provides access
   * to call the validate method directly.
   */
  public CourseRole()
  {
    // we can just set the attributes instead of the individual properties as we are just
    // trying to set up the defaults.
    _bbAttributes.setString("Identifier", null);
    _bbAttributes.setString("CourseName", null);
    _bbAttributes.setString("OrgName", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setBoolean("IsRemovable", true);
    _bbAttributes.setBoolean("IsActAsInstructor", false);
    // A new role is removable, does not act as instructor, and is available to both courses and
    // organizations.
    _bbAttributes.setJavaEnum("CourseOrgFlag", RoleAvailability.Both);
  }

  /**
   * getIdentifier returns the Identifier attribute for the CourseRole
   */
  public String getIdentifier()
  {
    return _bbAttributes.getSafeString("Identifier");
  }

  /**
   * setIdentifier sets the Identifier attribute on the CourseRole
   */
  public void setIdentifier(String strIdentifier)
  {
    _bbAttributes.setString("Identifier", strIdentifier);
  }

  /**
   * getPersistentName returns the raw Name attribute for the CourseRole
   */
  public String getPersistentName()
  {
    return _bbAttributes.getSafeString("Name");
  }

  /**
   * getName returns the localized name for the CourseRole
   */
  public String getName()
  {
    // The stored Name is used as a key into the course_roles bundle. It is not shown directly.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentName());
  }

  /**
   * setName sets the Name attribute on the CourseRole
   */
  public void setName(String strName)
  {
    _bbAttributes.setString("Name", strName);
  }

  /**
   * getPersistentCourseName returns the raw CourseName attribute for the CourseRole
   */
  public String getPersistentCourseName()
  {
    return _bbAttributes.getSafeString("CourseName");
  }

  /**
   * getCourseName returns the localized course name for the CourseRole
   */
  public String getCourseName()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentCourseName());
  }

  public String getCachedCourseName()
  {
    if (_cachedCourseName == null)
    {
      _cachedCourseName = getCourseName();
    }
    return _cachedCourseName;
  }

  /**
   * setCourseName sets the CourseName attribute on the CourseRole
   */
  public void setCourseName(String strCourseName)
  {
    _bbAttributes.setString("CourseName", strCourseName);
  }

  /**
   * getPersistentOrgName returns the raw OrgName attribute for the CourseRole
   */
  public String getPersistentOrgName()
  {
    return _bbAttributes.getSafeString("OrgName");
  }

  /**
   * getOrgName returns the localized organization name for the CourseRole
   */
  public String getOrgName()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentOrgName());
  }

  public String getCachedOrgName()
  {
    if (_cachedOrgName == null)
    {
      _cachedOrgName = getOrgName();
    }
    return _cachedOrgName;
  }

  /**
   * setOrgName sets the OrgName attribute on the CourseRole
   */
  public void setOrgName(String strOrgName)
  {
    _bbAttributes.setString("OrgName", strOrgName);
  }

  /**
   * getDescription returns the Description attribute for the CourseRole
   */
  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  /**
   * setDescription sets the Description attribute on the CourseRole
   */
  public void setDescription(String strDescription)
  {
    _bbAttributes.setString("Description", strDescription);
  }

  public RoleAvailability getRoleAvailability()
  {
    // The cast throws ClassCastException if the attribute holds an enum of another type.
    return RoleAvailability.class.cast(_bbAttributes.getJavaEnum("CourseOrgFlag"));
  }

  public void setRoleAvailability(RoleAvailability flag)
  {
    _bbAttributes.setJavaEnum("CourseOrgFlag", flag);
  }

  /**
   * Checks if this CourseRole is available for course enrollment.
   * 
   * @return true if the role availability is Course or Both, false otherwise
   */
  public boolean isAvailableForCourseEnrollment()
  {
    // None passes neither this check nor the organization check, so validate requires no names for
    // it.
    return getRoleAvailability() == RoleAvailability.Course || getRoleAvailability() == RoleAvailability.Both;
  }

  /**
   * Checks if this CourseRole is available for organization enrollment.
   * 
   * @return true if the role availability is Organization or Both, false otherwise
   */
  public boolean isAvailableForOrgEnrollment()
  {
    return getRoleAvailability() == RoleAvailability.Organization || getRoleAvailability() == RoleAvailability.Both;
  }

  /**
   * isRemovable returns the value of the IsRemovable attribute for the CourseRole @return true if the role can be
   * removed from courses or organizations.
   */
  public boolean isRemovable()
  {
    return _bbAttributes.getSafeBoolean("IsRemovable");
  }

  /**
   * setRemovable sets the IsRemovable attribute on the CourseRole
   */
  public void setRemovable(boolean rFlag)
  {
    _bbAttributes.setBoolean("IsRemovable", rFlag);
  }

  /**
   * isActAsInstructor returns the value of the IsActAsInstructor attribute for the CourseRole
   */
  public boolean isActAsInstructor()
  {
    return _bbAttributes.getSafeBoolean("IsActAsInstructor");
  }

  /**
   * setActAsInstructor sets the IsActAsInstructor attribute on the CourseRole
   */
  public void setActAsInstructor(boolean actAsInstructor)
  {
    _bbAttributes.setBoolean("IsActAsInstructor", actAsInstructor);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Ensures class state is valid. Throws ValidationException if Identifier is empty, if CourseName is empty while the
   * role is available for course enrollment, or if OrgName is empty while the role is available for organization
   * enrollment.
   */
  @Override
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException();

    if (StringUtil.isEmpty(getIdentifier()))
    {
      ve.addWarning(new ValidationWarning("Required field not set.", "Identifier value must be set."));
    }

    // Checks the localized name from getCourseName, not the raw attribute.
    if (isAvailableForCourseEnrollment() && StringUtil.isEmpty(getCourseName()))
    {
      ve.addWarning(new ValidationWarning("Required field not set.", "CourseName value must be set."));
    }

    if (isAvailableForOrgEnrollment() && StringUtil.isEmpty(getOrgName()))
    {
      ve.addWarning(new ValidationWarning("Required field not set.", "OrgName value must be set."));
    }

    // All warnings are collected first, so one exception reports every missing field.
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

  /**
   * Defines whether the role is available for Course or Organization enrollment.
   */
  @EnumValueMapping(values = { "C", "O", "B", "N" })
  public enum RoleAvailability {
    Course, Organization, Both, None;

    /**
     * Parses the external string representation of the <code>RoleAvailability</code> encoded into the database.
     * 
     * @param external the external string representation
     * @return the <code>RoleAvailability</code> which maps to external, or <code>Both</code>.
     */
    public static RoleAvailability fromExternalString(String external)
    {
      for (RoleAvailability value : values())
      {
        String mapping = EnumValueMappingHelper.getMapping(value);
        if (mapping.equals(external))
          return value;
      }
      // A null or unmatched string falls back to Both, which is also the constructor default.
      return Both;
    }
  }
}
