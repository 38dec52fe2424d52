/*
 * Mutable bean for one brand's settings: name, id, role, host name, theme and color palette ids,
 * availability, update time, course naming mode and association id. Its accessors only read and
 * write fields, with no checks. equals compares a subset of these fields. getCourseTitle uses the
 * stored course naming mode to build the label shown for a course.
 */
package blackboard.platform.branding.common;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.portal.data.PortalBranding.CourseNameUsageType;

import java.util.Calendar;

import org.apache.commons.lang.ObjectUtils;

/**
 * Branding business object
 */
public class Branding
{
  /**
   * Indicates the brand that is used when in an own hostname but custom branding isn't defined.
   */
  public static final String DEFAULT_HOSTNAME = "DEFAULT";

  // Bean properties
  private String _name;
  private Id _id;
  private boolean _isDefault = false;
  private Id _roleId;
  private String _roleName;
  /**
   * A new instance starts with the lowercase host name "default", which is a different string
   * under String.equals from DEFAULT_HOSTNAME ("DEFAULT").
   */
  private String _hostName = "default";
  private boolean _isAvailableInd;
  private Id _themeId;
  private Id _colorPaletteId;
  private Calendar _lastUpdated;
  /**
   * With this default mode, getCourseTitle returns just course.getTitle() until setCourseNameUsage
   * picks another mode.
   */
  private CourseNameUsageType _courseNameUsage = CourseNameUsageType.COURSENAME;
  /**
   * Stays null until setBrandAssociationId is called.
   */
  private Id _brandAssociationId = null;

  public static final DataType DATA_TYPE = new DataType(Branding.class);

  public Id getThemeId()
  {
    return _themeId;
  }

  public void setThemeId(Id themeId)
  {
    _themeId = themeId;
  }

  public Id getColorPaletteId()
  {
    return _colorPaletteId;
  }

  public void setColorPaletteId(Id colorPaletteId)
  {
    _colorPaletteId = colorPaletteId;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public boolean isDefault()
  {
    return _isDefault;
  }

  public void setDefault(boolean isDefault)
  {
    _isDefault = isDefault;
  }

  public Id getRoleId()
  {
    return _roleId;
  }

  public void setRoleId(Id roleId)
  {
    _roleId = roleId;
  }

  public String getRoleName()
  {
    return _roleName;
  }

  public void setRoleName(String roleName)
  {
    _roleName = roleName;
  }

  public String getName()
  {
    return _name;
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public String getHostName()
  {
    return _hostName;
  }

  public void setHostName(String hostName)
  {
    _hostName = hostName;
  }

  public boolean isAvailableInd()
  {
    return _isAvailableInd;
  }

  public void setAvailableInd(boolean isAvailable)
  {
    _isAvailableInd = isAvailable;
  }

  public CourseNameUsageType getCourseNameUsage()
  {
    return _courseNameUsage;
  }

  public void setCourseNameUsage(CourseNameUsageType courseNameUsage)
  {
    _courseNameUsage = courseNameUsage;
  }

  public Calendar getLastUpdated()
  {
    return _lastUpdated;
  }

  public void setLastUpdated(Calendar lastUpdated)
  {
    _lastUpdated = lastUpdated;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object rhs)
  {
    // A null or non-Branding argument goes to the final else and returns false.
    if (null != rhs && rhs instanceof Branding)
    {
      if (rhs == this)
      {
        return true;
      }
      else
      {
        Branding brand = (Branding) rhs;
        // ObjectUtils.equals is null-safe, so two nulls in the same field count as equal. The
        // default flag, role name, availability, last-updated time and association id are not
        // compared, so brands differing only in those are equal.
        return ObjectUtils.equals(brand.getColorPaletteId(), getColorPaletteId())
            && ObjectUtils.equals(brand.getCourseNameUsage(), getCourseNameUsage())
            && ObjectUtils.equals(brand.getHostName(), getHostName())
            && ObjectUtils.equals(brand.getId(), getId())
            && ObjectUtils.equals(brand.getName(), getName())
            && ObjectUtils.equals(brand.getRoleId(), getRoleId())
            && ObjectUtils.equals(brand.getThemeId(), getThemeId());
      }
    }
    else
    {
      return false;
    }
  }



  /**
   * Returns the Id of the BrandAssociation that this Brand is associated with.
   * @return  the unique identifier for the associated BrandAssociation instance or null if the brand isn't associated just yet
   */
  public Id getBrandAssociationId()
  {
    return _brandAssociationId;
  }

  /**
   * Set the BrandAssociation unique identifier
   * @param brandAssociationId  the unique identifier for the BrandAssociation instance
   */
  public void setBrandAssociationId(Id brandAssociationId)
  {
    _brandAssociationId = brandAssociationId;
  }

  /**
   * Builds the course label from the naming mode. For course id "BIO101" and title "Biology":
   * COURSEID gives "BIO101", COURSENAME gives "Biology", COURSENAMEANDID gives "Biology (BIO101)",
   * and any other mode gives "BIO101 (Biology)". A null course throws NullPointerException on its
   * first getter call.
   */
  public String getCourseTitle(Course course) {
    CourseNameUsageType courseNameType = getCourseNameUsage();
    String courseTitle = null;
    if (courseNameType == CourseNameUsageType.COURSEID) {
      courseTitle = course.getCourseId();
    } else if (courseNameType == CourseNameUsageType.COURSENAME) {
      courseTitle = course.getTitle();
    } else if (courseNameType == CourseNameUsageType.COURSENAMEANDID) {
      courseTitle = course.getTitle() + " (" + course.getCourseId()+")";
    } else {
      // Any remaining mode, including a null usage set through setCourseNameUsage, ends up here as
      // id followed by title in parentheses.
      courseTitle = course.getCourseId() +" (" + course.getTitle()+")";
    }
    return courseTitle;
  }
}
