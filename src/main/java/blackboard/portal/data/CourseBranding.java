/*
 * Attribute-backed holder for the course navigation image's source, link and name, stored in
 * _bbAttributes under CourseBrandingDef keys. It covers only the nav subset of the columns that
 * CourseBrand maps.
 */
package blackboard.portal.data;

import static blackboard.portal.data.CourseBrandingDef.*;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class CourseBranding extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseBranding.class);
  public static final Boolean IS_DEFAULT = Boolean.TRUE;
  /**
   * RESOURCE_BUNDLE has the same text as CourseBrand's table name, "course_brands".
   */
  public static final String RESOURCE_BUNDLE = "course_brands";
  
  public CourseBranding() {
    // All three values start as "" rather than null, matching CourseBrand's field defaults.
    _bbAttributes.setString(COURSE_IMAGE_NAV_SRC, "");
    _bbAttributes.setString(COURSE_IMAGE_NAV_LINK, "");
    _bbAttributes.setString(COURSE_IMAGE_NAV_NAME, "");
  }
  
  public String getCourseImageNavSrc() {
    return _bbAttributes.getSafeString(COURSE_IMAGE_NAV_SRC);
  }
  public void setCourseImageNavSrc(String courseImageNavSrc) {
    _bbAttributes.setString(COURSE_IMAGE_NAV_SRC, courseImageNavSrc);
  }
  
  public String getCourseImageNavLink() {
    return _bbAttributes.getSafeString(COURSE_IMAGE_NAV_LINK);
  }
  public void setCourseImageNavLink(String courseImageNavLink) {
    _bbAttributes.setString(COURSE_IMAGE_NAV_LINK, courseImageNavLink);
  }
  
  public String getCourseImageNavName()  {
    return _bbAttributes.getSafeString(COURSE_IMAGE_NAV_NAME);
  }
  public void setCourseImageNavName(String courseImageNavName) {
    _bbAttributes.setString(COURSE_IMAGE_NAV_NAME, courseImageNavName);
  }
  
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
}
