/*
 * Builds the column map for course_application rows once, at class load, for the course navigation
 * application loader and persister. LoadAvailableByServiceLevelIdQuery selects this map's column
 * list under the alias "ca" and joins its table to the navigation application and navigation item
 * tables.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CourseNavigationApplicationDbMap
{

  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(CourseNavigationApplication.class, "course_application");
    MAP.addMapping(new DbIdMapping("id", CourseNavigationApplication.DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Loaders filter on "CourseId" and "Application" with exactly these capitalised names. The
    // service-level query also writes crsmain_pk1, application, label and enable_ind straight into
    // its SQL, so a column change here must be repeated there.
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Application", "application", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false, true));
    MAP.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enable_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsVisible", "visible_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
  }
}
