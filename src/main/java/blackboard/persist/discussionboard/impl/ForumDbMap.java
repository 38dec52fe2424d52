/*
 * Builds, once when the class loads, the shared mapping between Forum properties and forum_main
 * columns that the forum loader and persister use for their selects, saves and deletes.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ForumDbMap
{
  /**
   * Not final, but set by the static block before any code in another class can read it.
   */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(Forum.class, "forum_main");
    // The key maps to pk1, and its last argument marks it as the primary key of the mapping.
    MAP.addMapping(new DbIdMapping("id", Forum.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbIdMapping("ConferenceId", Conference.DATA_TYPE, "confmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Position maps to order_num, the column that loadByConferenceId sorts on.
    MAP.addMapping(new DbPositionMapping("Position", "order_num", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Description spans two columns: the text in description and its format in text_format_type.
    MAP.addMapping(new DbFormattedTextClobMapping("Description", "description", "text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("startDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("endDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
