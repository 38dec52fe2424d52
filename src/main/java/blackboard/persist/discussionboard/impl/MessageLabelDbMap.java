/*
 * Describes how MessageLabel fields map to columns of the msg_label table, built once in a static
 * block when the class loads. The label loader uses it for its selects and for reading rows of its
 * forum join.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class MessageLabelDbMap
{

  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(MessageLabel.class, "msg_label");

    // The primary key is only read back, never written.
    MAP.addMapping(new DbIdMapping("id",                      MessageLabel.DATA_TYPE, "pk1",  DbMapping.Use.OUTPUT, DbMapping.Use.NONE,   true));
    // dtcreated is the column the forum loader sorts on.
    MAP.addMapping(new DbCalendarMapping("createdDate",       "dtcreated",                     DbMapping.Use.NONE,   DbMapping.Use.NONE,   false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate",      "dtmodified",                    DbMapping.Use.NONE,   DbMapping.Use.NONE,   false));
    // This msgmain_pk1 column is what the forum query joins to the message key and what
    // loadByMessageId filters on.
    MAP.addMapping(new DbIdMapping("ParentMsgId",             Message.DATA_TYPE, "msgmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Label",               "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
