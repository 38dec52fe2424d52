/*
 * Maps OrganizationCategoryMembership objects to community_course_categories in a table mapping
 * built once at class load. Each row holds the membership id plus the ids of its category,
 * organization and data source. The loader filters through the names "id", "CourseId" and
 * "CategoryId".
 */
package blackboard.persist.category.impl;

import blackboard.data.category.OrganizationCategory;
import blackboard.data.category.OrganizationCategoryMembership;
import blackboard.data.course.Organization;
import blackboard.data.datasource.DataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

public class OrganizationCategoryMembershipDbMap
{
  public static DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(OrganizationCategoryMembership.class, "community_course_categories");

    MAP.addMapping(new DbIdMapping("id", OrganizationCategoryMembership.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbIdMapping("CategoryId", OrganizationCategory.DATA_TYPE, "commcat_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Named CourseId but typed with Organization.DATA_TYPE; the loader matches organization ids
    // against it.
    MAP.addMapping(new DbIdMapping("CourseId", Organization.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
