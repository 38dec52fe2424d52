/*
 * Builds, when the class loads, the one shared mapping between CourseCategory properties and the
 * columns of the gateway_categories table. The loader's select queries and the persister's writes
 * and deletes all take their table name, column lists and where-clause columns from MAP.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.CourseCategory;
import blackboard.data.datasource.DataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * The class CourseCategoryDbMap represents a Map for Course Category DataObjects
 * <p>CourseCategory objects contain information pertaining to Course Categories in Blackboard
 * </p>
 * @see blackboard.data.category.CourseCategory#
 * @see blackboard.persist.category.CourseCategoryDbPersister
 * @see blackboard.persist.category.CourseCategoryDbLoader
 *
 *
 */
public class CourseCategoryDbMap
{
  /**
   * DbBbObjectMap representation of CourseCategory object
   */
  public static DbObjectMap MAP = new DbBbObjectMap(CourseCategory.class, "gateway_categories");
  /**
   * The loader names these mappings by their first argument ("id", "Title", "ParentId",
   * "BatchUid", "FrontPageInd"), so renaming one breaks those lookups and its filtered field
   * lists.
   */
  static
  {
    MAP.addMapping(new DbIdMapping("id", CourseCategory.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    // A null gatewaycat_pk1 marks a root category: the loader selects roots with a null ParentId
    // and tests this column by name in its hand-written SQL.
    MAP.addMapping(new DbIdMapping("ParentId", CourseCategory.DATA_TYPE, "gatewaycat_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Title", "title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Description", "description", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", Use.INPUT, Use.INPUT, false));
    // The loader's front-page SQL compares frontpage_ind with 'Y' directly rather than going
    // through this mapping.
    MAP.addMapping(new DbBooleanMapping("FrontPageInd", "frontpage_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsRestricted", "restrict_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", Use.NONE, Use.NONE, false));
  }
}
