/*
 * Maps Message properties to the msg_main table. The mapped fields are the key, timestamps,
 * author, forum and parent references, flags, counters, subject, a CLOB body with its format type,
 * a link reference and a lifecycle state. The lifecycle enum mapping is kept in its own public
 * static field as well as added to MAP, so other code can reach its enum-to-string bindings
 * directly. MessageAttachmentDbLoaderImpl uses this map's table name when joining attachments to
 * messages.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * The DbMapping for the DB column to data object manipulation.
 */
public class MessageDbMap
{
  public static DbObjectMap MAP = null;
  public static DbBbEnumMapping MSG_LIFECYCLE_MAPPING = null;

  static
  {
    MAP = new DbBbObjectMap(Message.class, "msg_main");

    MAP.addMapping(
        new DbIdMapping("id", Message.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("PostDate", "posted_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EditDate", "last_edit_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // forummain_pk1 is the column that MessageAttachmentDbLoaderImpl filters on to find a forum's
    // attachments.
    MAP.addMapping(new DbIdMapping("ForumId", Forum.DATA_TYPE, "forummain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // ParentId points back into msg_main through msgmain_pk1, so a reply refers to another message
    // in the same table.
    MAP.addMapping(new DbIdMapping("ParentId", Message.DATA_TYPE, "msgmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsFromCartridge", "cartrg_flag", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("PostAsAnonymous", "post_as_annon_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsThreadLocked", "thread_locked", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("HitCount", "hit_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PostedName", "posted_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Subject", "subject", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbIntegerMapping("BodyLength", "body_length", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The body occupies two columns: the text in msg_text and its format in text_format_type.
    MAP.addMapping(new DbFormattedTextClobMapping("Body", "msg_text", "text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Linkrefid", "linkrefid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Each lifecycle constant is bound to the string stored in the lifecycle column; for example,
    // MessageLifecycle.MODQUEUE is stored as "MODQUEUE". Changing a bound string changes what is
    // written and how existing values are read back.
    MSG_LIFECYCLE_MAPPING = new DbBbEnumMapping("Lifecycle","lifecycle",DbMapping.Use.INPUT, DbMapping.Use.INPUT,false);
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.DRAFT,"DRAFT");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.PUBLISHED,"PUBLISHED");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.UNAVAILABLE,"UNAVAILABLE");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.HIDDEN,"HIDDEN");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.MODQUEUE,"MODQUEUE");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.REJECTED,"REJECTED");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.REJECTED_EXPLANATION,"REJECTED_EXPLANATION");
    MAP.addMapping(MSG_LIFECYCLE_MAPPING);
  }
}
