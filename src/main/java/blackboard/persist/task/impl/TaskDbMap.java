/*
 * Builds, once when the class loads, the single column map that ties Task properties to the
 * "tasks" table. Each mapping pairs a property name with a column, and the enum mappings translate
 * values into one-letter codes. The loader and persister refer to properties by these exact names
 * ("id", "CourseId", "Type", "groupId"), so renaming a mapping breaks their conditions.
 */
package blackboard.persist.task.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Map of Task.
 */
public class TaskDbMap
{
  /**
   * Public, static and not final; it is assigned by the static block below, before any outside
   * code can read it.
   */
  public static DbObjectMap MAP = null;

  /**
   * Static initializer which builds the map.
   *
   */
  static
  {
    MAP = new DbBbObjectMap(Task.class, "tasks");

    // "id" maps to pk1 and is the name used by loadById and deleteById.
    MAP.addMapping(new DbIdMapping("id", Task.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE,true));

    MAP.addMapping(new DbIdMapping("CreatorUserId",User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));

    DbBbEnumMapping mapping = new DbBbEnumMapping("Type", "task_type", DbMapping.Use.INPUT, DbMapping.Use.NONE, false);
    // These codes also appear as literals in the persister's delete SQL ('C' and 'P'), so changing
    // a code means updating that SQL too.
    mapping.bind(Task.Type.COURSE, "C");
    mapping.bind(Task.Type.PERSONAL, "P");
    mapping.bind(Task.Type.GROUP, "G");
    mapping.setDefault(Task.Type.DEFAULT);
    MAP.addMapping(mapping);

    MAP.addMapping(new DbCalendarMapping("DueDate", "duedate", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    mapping = new DbBbEnumMapping("Priority", "priority", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    mapping.bind(Task.Priority.LOW, "L");
    mapping.bind(Task.Priority.NORMAL, "N");
    mapping.bind(Task.Priority.HIGH, "H" );
    // The Priority mapping's default is a Task.Priority value.
    mapping.setDefault(Task.Priority.DEFAULT);
    MAP.addMapping(mapping);

    MAP.addMapping(new DbStringMapping("Title", "subject", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbFormattedTextClobMapping("Description", "description", "text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbIdMapping("updatedUserId", User.DATA_TYPE, "last_updater_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("groupId", Group.DATA_TYPE, "groups_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));

    // Maps the status column of the tasks table using TaskProgress.Status codes; the loader's
    // group queries test this column against 'C' directly.
    DbBbEnumMapping statusMapping = new DbBbEnumMapping("status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    statusMapping.bind(TaskProgress.Status.NOT_STARTED, "N");
    statusMapping.bind(TaskProgress.Status.IN_PROGRESS, "I");
    statusMapping.bind(TaskProgress.Status.COMPLETED, "C");
    statusMapping.setDefault(TaskProgress.Status.DEFAULT);
    MAP.addMapping(statusMapping);

  }
}
