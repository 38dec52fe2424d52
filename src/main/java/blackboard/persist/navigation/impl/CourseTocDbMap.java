/*
 * Builds, once at class initialization, the mapping between CourseToc properties and the columns
 * of the course_toc table. The loader and persister in this package hand MAP to each select,
 * persist and delete query they build. They name columns by the logical names registered here,
 * such as "CourseId", "ContentId", "Label", "InternalHandle", "IsEntryPoint" and "Position", so
 * renaming one breaks those queries. The target type is stored as text through an enum mapping
 * that binds each Target value to a string.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Course toc database mapping.
 */
public class CourseTocDbMap
{
  public static DbObjectMap MAP = null;
  public static DbBbEnumMapping TARGET_TYPE_MAPPING = null;

  /**
   * Runs once when the class is initialized, so every caller shares the same MAP and
   * TARGET_TYPE_MAPPING instances.
   */
  static
  {
    MAP = new DbBbObjectMap(CourseToc.class, "course_toc");
    MAP.addMapping(new DbIdMapping("id", CourseToc.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false, true));
    MAP.addMapping(new DbStringMapping("Url", "href", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false));
    
    TARGET_TYPE_MAPPING = new DbBbEnumMapping("TargetType", "target_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Each bind pairs an enum constant with its stored string, and some strings differ from the
    // constant name: CONTENT is stored as "CONTENT_LINK", URL as "HREF" and STAFF_INFO as "STAFF".
    TARGET_TYPE_MAPPING.bind(CourseToc.Target.APPLICATION, "APPLICATION");
    TARGET_TYPE_MAPPING.bind(CourseToc.Target.CONTENT, "CONTENT_LINK");
    TARGET_TYPE_MAPPING.bind(CourseToc.Target.LINK, "LINK");
    TARGET_TYPE_MAPPING.bind(CourseToc.Target.STAFF_INFO, "STAFF");
    TARGET_TYPE_MAPPING.bind(CourseToc.Target.URL, "HREF");
    TARGET_TYPE_MAPPING.bind(CourseToc.Target.DIVIDER, "DIVIDER");
    TARGET_TYPE_MAPPING.bind(CourseToc.Target.MODULE, "MODULE");
    TARGET_TYPE_MAPPING.bind(CourseToc.Target.SUBHEADER, "SUBHEADER");
    TARGET_TYPE_MAPPING.setDefault(CourseToc.Target.DEFAULT);
    MAP.addMapping(TARGET_TYPE_MAPPING);
    
    // loadByCourseId and loadEntryPointByCourseId sort their results by this column.
    MAP.addMapping(new DbPositionMapping("Position", "position", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("LaunchInNewWindow", "launch_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    //entry point
    MAP.addMapping(new DbBooleanMapping("IsEntryPoint", "entry_point_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    //allow observer
    MAP.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("InternalHandle", "internal_handle", DbMapping.Use.INPUT,
      DbMapping.Use.INPUT, false));
    // loadAvailableByCourseId reads AllowGuests and AllowObservers to disable entries for guest
    // and observer viewers.
    MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
  }
}
