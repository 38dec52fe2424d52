/*
 * Attribute keys that CourseBranding uses for the nav image's source, link and name in its
 * attribute map.
 */
package blackboard.portal.data;

import blackboard.data.BbObjectDef;

public interface CourseBrandingDef extends BbObjectDef
{
  public static final String COURSE_IMAGE_NAV_SRC = "CourseImageNavSrc";
  public static final String COURSE_IMAGE_NAV_LINK = "CourseImageNavLink";
  public static final String COURSE_IMAGE_NAV_NAME = "CourseImageNavName";
}
