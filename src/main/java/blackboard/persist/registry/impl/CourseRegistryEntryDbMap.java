/*
 * Maps CourseRegistryEntry fields to columns of course_registry, built once in a static
 * initializer and used through MAP by the course registry loader and persister. Their where
 * clauses name the "id", "Key" and "CourseId" properties defined here.
 */
package blackboard.persist.registry.impl;

import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Persistence mapping class for transforming CourseRegistryEntry objects to and
 * from the database.
 */
public class CourseRegistryEntryDbMap {

  public static DbObjectMap MAP = null;

  static {
    MAP = new DbBbObjectMap(CourseRegistryEntry.class, "course_registry");

    MAP.addMapping(new DbIdMapping("id", CourseRegistryEntry.DATA_TYPE,
        "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("Key", "registry_key",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Value", "registry_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The course Id is stored across two columns, crsmain_pk1 and crsmain_sos_id_pk2, and is typed
    // with Course.DATA_TYPE so that it holds a course's Id.
    MAP.addMapping(new DbIdMapping("CourseId",
        Course.DATA_TYPE, "crsmain_pk1",
        "crsmain_sos_id_pk2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // RowStatus is stored as an integer in row_status and flagged INPUT for both uses, like the
    // key and value.
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
