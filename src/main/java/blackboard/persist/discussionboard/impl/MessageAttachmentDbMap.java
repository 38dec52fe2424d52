/*
 * Maps MessageAttachment properties to columns of the msg_attachment table: the key, creation
 * date, parent message key, the attached file and an embed indicator. The attachment loader and
 * persister share this one static map. The loader's forum query also joins on its msgmain_pk1
 * column.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * The DbMapping for the DB column to data object manipulation.
 */
public class MessageAttachmentDbMap
{
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(MessageAttachment.class, "msg_attachment");

    MAP.addMapping(new DbIdMapping("id", MessageAttachment.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // ParentMsgId is the property the loader and persister use to find or delete attachments by
    // message.
    MAP.addMapping(new DbIdMapping("ParentMsgId", Message.DATA_TYPE, "msgmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The File property spans two columns: attachment for the file and m_size for its size.
    MAP.addMapping(new DbBbFileMapping("File", "attachment", "m_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("MsgHasEmbeds", "msg_has_embeds", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
