/*
 * Describes how CourseBranding objects map onto the course_brands table: one id column and three
 * string columns, all registered into one shared map in a static initializer.
 * CourseBrandingDbLoaderImpl builds each of its selects from this map, so the attribute names
 * registered here are the ones that loader's queries filter on.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.CourseBranding;

/**
 * Maps all of the fields between the CourseBranding object
 * and the database
 *
 */
public class CourseBrandingDbMap
{
  /**
   * The field initializer runs before the static block below, so MAP already exists when the
   * mappings are added to it; being public and not final, it can be reassigned, which would change
   * what every later query reads.
   */
  public static DbObjectMap MAP = new DbBbObjectMap(CourseBranding.class,
      "course_brands");
  static {
    // The attribute name "id" must stay as it is, because CourseBrandingDbLoaderImpl.loadById
    // filters with addWhere("id", id); pk1 is the only column here whose insert use is OUTPUT
    // rather than INPUT, and the only one whose where-clause flag is true.
    MAP.addMapping(new DbIdMapping("id", CourseBranding.DATA_TYPE, "pk1",
                                                                    DbMapping.Use.OUTPUT,
                                                                    DbMapping.Use.NONE,
                                                                    true));
    MAP.addMapping(new DbStringMapping("CourseImageNavSrc",                                   // attribute 
                                                      "course_image_nav_src",                 // column name
                                                      DbMapping.Use.INPUT,                    // insert
                                                      DbMapping.Use.INPUT,
                                                      false));
    MAP.addMapping(new DbStringMapping("CourseImageNavLink",                                   // attribute 
                                                      "course_image_nav_link",                 // column name
                                                      DbMapping.Use.INPUT,                    // insert
                                                      DbMapping.Use.INPUT,
                                                      false,                                  // use in where clause
                                                      true));
    MAP.addMapping(new DbStringMapping("CourseImageNavName",                                   // attribute 
                                                      "course_image_nav_name",
                                                      DbMapping.Use.INPUT,                    // insert
                                                      DbMapping.Use.INPUT,
                                                      false));
  }
}
