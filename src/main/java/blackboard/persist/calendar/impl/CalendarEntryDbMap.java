/*
 * Builds, when the class loads, the one shared map from CalendarEntry properties to columns of the
 * calendar table, which the loaders use to build where clauses and column lists and to unmarshall
 * rows.
 */
package blackboard.persist.calendar.impl;

import blackboard.data.calendar.CalendarEntry;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;


public class CalendarEntryDbMap
{
  /**
   * Stays null until the static block below has run.
   */
  public static DbObjectMap MAP = null;
  static
  {
    MAP = new DbBbObjectMap(CalendarEntry.class, "calendar");

    // Property names such as "id", "Type" and "StartDate" are the keys the loaders pass to
    // addWhere and getMapping, so renaming one changes every query that uses it.
    MAP.addMapping(new DbIdMapping("id",
        CalendarEntry.DATA_TYPE,"pk1", Use.OUTPUT, Use.NONE, true));

    MAP.addMapping(new DbCalendarMapping("modifiedDate",
        "dtmodified", Use.NONE, Use.NONE, false));

    MAP.addMapping(new DbIdMapping("CreatorUserId",
        User.DATA_TYPE,"users_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("CourseId",
        Course.DATA_TYPE,"crsmain_pk1", Use.INPUT, Use.INPUT, false));

    DbBbEnumMapping mapping = new DbBbEnumMapping("Type", "event_type", Use.INPUT, Use.INPUT, false);
    // These letters must match the literals 'I' and 'P' that the modified-since queries write
    // straight into their event_type comparisons.
    mapping.bind(CalendarEntry.Type.PERSONAL, "P");
    mapping.bind(CalendarEntry.Type.COURSE, "C");
    mapping.bind(CalendarEntry.Type.INSTITUTION, "I");
    mapping.setDefault(CalendarEntry.Type.DEFAULT);

    MAP.addMapping(mapping);

    MAP.addMapping(new DbStringMapping("Title",
        "subject", Use.INPUT, Use.INPUT, false, true));

    // Description spans two columns: the text in message and its format in text_format_type.
    MAP.addMapping(new DbFormattedTextClobMapping("Description",
        "message", "text_format_type", Use.INPUT, Use.INPUT, false, true));

    MAP.addMapping(new DbCalendarMapping("StartDate",
        "start_date", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("EndDate",
        "end_date", Use.INPUT, Use.INPUT, false));
  }
}
