/*
 * Maps three integer counts on ConferenceStatus (forums, participants and messages) to result
 * columns of the same names. It is a read-side map, not tied to a named table here.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.ConferenceStatus;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

public class ConferenceStatusDbMap
{
  static DbFunctionMapping FN_MAP_FORUM_COUNT;
  static DbFunctionMapping FN_MAP_PARTICIPANT_COUNT;
  static DbFunctionMapping FN_MAP_MSG_COUNT;

  static DbObjectMap MAP = new DbBbObjectMap(ConferenceStatus.class, "");
  static
  {
    // Each property and its column share the same name, so the query that feeds this map must
    // return columns named exactly FORUM_COUNT, PARTICIPANT_COUNT and MSG_COUNT.
    MAP.addMapping(new DbIntegerMapping("FORUM_COUNT", "FORUM_COUNT", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("PARTICIPANT_COUNT", "PARTICIPANT_COUNT", DbMapping.Use.INPUT,
          DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("MSG_COUNT", "MSG_COUNT", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

  }
}
