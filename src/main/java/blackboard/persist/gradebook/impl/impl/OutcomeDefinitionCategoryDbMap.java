/*
 * Defines the static mapping between category objects and the gradebook_type table. Each entry
 * pairs an object property name with a column, and the loader and persister in this package build
 * their queries from this single MAP. The property names used in queries, such as "courseId" and
 * "title", resolve to columns such as crsmain_pk1 and name.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class OutcomeDefinitionCategoryDbMap
{
  /**
   * Filled in once by the static block when the class is first loaded, and shared by every loader
   * and persister that reads it.
   */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(OutcomeDefinitionCategory.class, "gradebook_type");

    // The id maps to pk1 and is the only entry marked OUTPUT and NONE. Every other entry is INPUT
    // for both uses.
    MAP.addMapping(new DbIdMapping("id", OutcomeDefinitionCategory.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "crsmain_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The property "title" is stored in the column name, which is the column the course list query
    // sorts on.
    MAP.addMapping(new DbStringMapping("title", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                       false, true));
    MAP.addMapping(new DbClobMapping("description", "description", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbFloatMapping("weight", "weight", DbMapping.Use.INPUT,
                                     DbMapping.Use.INPUT, false));


    MAP.addMapping(new DbBooleanMapping("isUserDefined", "user_defined_ind", DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));

    MAP.addMapping(new DbBooleanMapping("isCalculated", "calculated_ind", DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("isScorable", "scorable_ind", DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbCalendarMapping("dateCreated", "date_added", DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbCalendarMapping("dateModified", "date_modified", DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
  }
}
