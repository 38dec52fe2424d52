/*
 * Builds, once at class load, the table mapping between OrganizationCategory objects and rows of
 * community_categories, giving each named value a column, a type and two Use settings. The
 * persister in this package passes MAP to its persist and delete queries and names the "id"
 * mapping as a string, so those names must stay in step.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.OrganizationCategory;
import blackboard.data.datasource.DataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class OrganizationCategoryDbMap
{
  /**
   * Assigned in the static block, which runs before any caller can read the field, so the mappings
   * exist on first use.
   */
  public static DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(OrganizationCategory.class, "community_categories");

    // Only this mapping passes true as its last flag, and only the id pairs OUTPUT with NONE
    // instead of INPUT with INPUT.
    MAP.addMapping(new DbIdMapping("id", OrganizationCategory.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("FrontPageInd", "frontpage_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // This and the created date are the only mappings marked NONE for both uses.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));

    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    
    // Typed with OrganizationCategory's own DATA_TYPE, so the stored id points at another
    // category.
    MAP.addMapping(new DbIdMapping("ParentId", OrganizationCategory.DATA_TYPE, "commcat_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    
    MAP.addMapping(new DbBooleanMapping("IsRestricted", "restrict_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
