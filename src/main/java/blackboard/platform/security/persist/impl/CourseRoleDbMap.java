/*
 * Declares how a CourseRole is stored: the table course_roles and six property-to-column mappings,
 * built once in a static block.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.CourseRole;

public class CourseRoleDbMap {

  public static final DbObjectMap MAP;

  static {
    MAP = new DbBbObjectMap(CourseRole.class, "course_roles");

    // The property names given here, such as "id" and "Identifier", are the ones
    // CourseRoleDbLoaderImpl passes to addWhere, so renaming one breaks those lookups.
    MAP.addMapping(new DbIdMapping("id", CourseRole.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // course_role holds the identifier string. Both the entitlement join in CourseRoleDbLoaderImpl
    // and the cached identifier lookups key on it.
    MAP.addMapping(new DbStringMapping("Identifier", "course_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("CourseName", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("OrgName", "org_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("IsActAsInstructor", "act_as_instructor_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

}
