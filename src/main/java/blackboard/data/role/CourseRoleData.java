package blackboard.data.role;

import blackboard.data.BbObject;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DataType;

/**
 * This class provides the data structure that holds the course role membership
 * information.
 *
 */

public class CourseRoleData
    extends BbObject
{

//--- vars ---------------------------------------------------------------------------------------

  public static final DataType DATA_TYPE =
  new DataType(CourseRoleData.courseRoleDataClass == null ?
               (CourseRoleData.courseRoleDataClass = loadClass("blackboard.data.role.CourseRoleData")) : CourseRoleData.courseRoleDataClass);

  /**
   * No initializer here, so the value set while DATA_TYPE is initialized above is kept. An
   * explicit "= null" would reset it after DATA_TYPE was built.
   */
  static Class courseRoleDataClass;
//--- ctor ---------------------------------------------------------------------------------------

  /**
   * Create an empty CourseRoleData.
   */
  public CourseRoleData()
  {
    // Registers every attribute key this class uses with a null value. The key strings must match
    // those in the accessors exactly.
    _bbAttributes.setString("CourseName",        null);
    _bbAttributes.setString("CourseDefaultName", null);

    _bbAttributes.setString("OrgName",        null);
    _bbAttributes.setString("OrgDefaultName", null);

    _bbAttributes.setBbEnum("CourseRole", null);
  }

//--- property accessors -------------------------------------------------------------------------

  /**
   * Get the localized course name of this Role membership.
   *
   * @return String of the course name value.
   */
  public String getCourseName ()
  {
    // Reads the same "CourseName" key the constructor and setter write.
    return _bbAttributes.getSafeString("CourseName");
  }

  /**
   * Set the localized course name of this Role membership.
   *
   * @param name String of the new course name value.
   */
  public void setCourseName(final String name)
  {
    _bbAttributes.setString("CourseName", name);
  }

  /**
   * Get the default course name of this Role membership.
   *
   * @return String of the course default name value.
   */
  public String getCourseDefaultName ()
  {
    return _bbAttributes.getSafeString("CourseDefaultName");
  }

  /**
   * Set the default course name of this Role membership.
   *
   * @param defname New course default name value.
   */
  public void setCourseDefaultName(final String defname)
  {
    _bbAttributes.setString("CourseDefaultName", defname);
  }


  /**
   * Get the localized course organization name of this Role membership
   *
   * @return String of the organization name value.
   */
  public String getOrgName ()
  {
    return _bbAttributes.getSafeString("OrgName");
  }

  /**
   * Set the localized organization name of this Role membership
   *
   * @param name New organization name value.
   */
  public void setOrgName(final String name)
  {
    _bbAttributes.setString("OrgName", name);
  }

  /**
   * Get the default organization name of this Role membership,
   *
   * @return String organization default name value
   */
  public String getOrgDefaultName ()
  {
    return _bbAttributes.getSafeString("OrgDefaultName");
  }

  /**
   * Set the default organization name of this Role membership
   *
   * @param defname New organization default name value
   */
  public void setOrgDefaultName(final String defname)
  {
    _bbAttributes.setString("OrgDefaultName", defname);
  }

  /**
   * Get the course role of this Role membership.
   *
   * @return Role of the course role value.
   * @see blackboard.data.course.CourseMembership.Role
   */
  public CourseMembership.Role getCourseRole ()
  {
    // The cast holds because only setCourseRole writes this key in this class, and it accepts only
    // CourseMembership.Role or null.
    return (CourseMembership.Role)_bbAttributes.getBbEnum("CourseRole");
  }

  /**
   * Set the course role of this Role membership.
   *
   * @param crsrole New role value.
   */
  public void setCourseRole(final CourseMembership.Role crsrole)
  {
    _bbAttributes.setBbEnum("CourseRole", crsrole);
  }

  /**
   * Get the source data type of this role membership.
   * @return DataType
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * A static field initializer cannot throw the checked ClassNotFoundException, so it is rethrown
   * as NoClassDefFoundError, keeping only the message.
   */
  static Class loadClass (String className)
  {
    try
    {
      return Class.forName (className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError (e.getMessage());
    }
  }

}
