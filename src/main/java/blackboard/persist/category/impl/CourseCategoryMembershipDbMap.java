/*
 * Builds once, when the class loads, the shared map that ties CourseCategoryMembership properties
 * to columns of the gateway_course_categories table, and the membership loader and persister build
 * their select, persist and delete queries from it.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.CourseCategory;
import blackboard.data.category.CourseCategoryMembership;
import blackboard.data.course.Course;
import blackboard.data.datasource.DataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

public class CourseCategoryMembershipDbMap
{
  static public DbObjectMap MAP;

  // map static initializer
  static
  {
    MAP = new DbBbObjectMap(CourseCategoryMembership.class, "gateway_course_categories");

    // The loader's where-clauses refer to the mapped names "id", "CourseId" and "CategoryId", so
    // renaming any of them here breaks those queries.
    MAP.addMapping(new DbIdMapping("id", CourseCategoryMembership.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("CategoryId", CourseCategory.DATA_TYPE, "gatewaycat_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
