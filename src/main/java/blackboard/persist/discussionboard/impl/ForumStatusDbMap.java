/*
 * Declares one shared object map that ties ForumStatus properties to result columns of the same
 * names. The static initializer fills it once when the class loads, so callers read MAP only after
 * class initialization. It covers stored counts, an enabled flag, post position and size
 * statistics, the latest post time, and forum and message counts.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.ForumStatus;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ForumStatusDbMap {

  static DbFunctionMapping FN_MAP_TOTAL_COUNT;
  static DbFunctionMapping FN_MAP_UNREAD_COUNT;
  static DbFunctionMapping FN_MAP_TOTAL_PARTICIPANT;
  /**
   * Created with the ForumStatus class and an empty second argument. Every mapping below is added
   * to this single instance, so any change here affects all readers of MAP.
   */
  static DbObjectMap MAP = new DbBbObjectMap(ForumStatus.class, "");

  static {
    MAP.addMapping(new DbIntegerMapping("TotalCount",
                                        "TotalCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("TotalParticipant",
                                        "TotalParticipant", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("ReadCount",
                                        "ReadCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("IsEnabled",
                                       "IsEnabled", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

     // computed property.
    MAP.addMapping(new DbStringMapping("avg_post_position",
                                       "avg_post_position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The post size statistics are mapped as strings rather than integers, like avg_post_position
    // above.
    MAP.addMapping(new DbStringMapping("avg_post_size",
                                       "avg_post_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("min_post_size",
                                       "min_post_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("max_post_size",
                                       "max_post_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Use.NONE is passed for both uses, which makes this the only mapping here not marked INPUT
    // for both.
    MAP.addMapping(new DbCalendarMapping("most_recent_post",
                                         "most_recent_post", DbMapping.Use.NONE, DbMapping.Use.NONE, false));

    MAP.addMapping(new DbIntegerMapping("forum_count",
                                        "forum_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("msg_count", "msg_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
