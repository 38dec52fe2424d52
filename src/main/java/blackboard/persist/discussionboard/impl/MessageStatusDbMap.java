/*
 * Maps MessageStatus fields onto the columns of a query result rather than a table, so the table
 * name is empty. Every mapping uses the same string for field and column, so any query read
 * through this map must return its columns under exactly these names. The values cover a message's
 * place in its thread, per-message flags, the topic, child and view counts, an average rating and
 * read totals. The map is built once in a static block when the class loads.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.MessageStatus;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class MessageStatusDbMap
{
  static DbFunctionMapping FN_MAP_MESSAGE_ANCESTOR_PK;
  static DbFunctionMapping FN_MAP_MESSAGE_ANCESTOR_DISTANCE;
  static DbFunctionMapping FN_MAP_MESSAGE_PARENT_DISTANCE;

  /**
   * An empty table name leaves nothing for a table-based select, so queries using this map supply
   * their own SQL.
   */
  static DbObjectMap MAP = new DbBbObjectMap(MessageStatus.class, "");

  static
  {

    // Ancestor, distance and parent position are read as integers under their exact column labels.
    MAP.addMapping(new DbIntegerMapping("Ancestor", "Ancestor", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Ancestor_Distance", "Ancestor_Distance", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Parent_Position", "Parent_Position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The four indicator columns use boolean mappings.
    MAP.addMapping(new DbBooleanMapping("Read_Ind", "Read_Ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("Important_Ind", "Important_Ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("Attachment_Ind", "Attachment_Ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("Subscribed_Ind", "Subscribed_Ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("topic", "topic", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbIntegerMapping("number_of_children", "number_of_children", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("number_of_children_nodraft", "number_of_children_nodraft", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Total_Views", "Total_Views", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    // Average_Rating is the only float mapping; every other column is an integer, a boolean or the
    // topic string.
    MAP.addMapping(new DbFloatMapping("Average_Rating", "Average_Rating", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // TotalCount and ReadCount are read as plain integers under these exact labels.
    MAP.addMapping(new DbIntegerMapping("TotalCount", "TotalCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("ReadCount", "ReadCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
