/*
 * Builds, once at class initialisation, the static MAP binding UserMsgState properties to
 * user_msg_state columns; the loader builds its queries on this MAP, and the property names are
 * the UserMsgStateDef constants it also filters on, so a changed constant changes both.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.UserMsgStateDef;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Maps UserMsgState onto the user_msg_state table.
 */
public class UserMsgStateDbMap
{
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(UserMsgState.class, "user_msg_state");

    // Only id uses Use.OUTPUT, Use.NONE and a true final flag; the message, user and state columns
    // all use INPUT, INPUT and false.
    MAP.addMapping(new DbIdMapping("id", UserMsgState.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping(UserMsgStateDef.MSGMAIN_ID, Message.DATA_TYPE, "msgmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping(UserMsgStateDef.USER_ID, User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The read state is a boolean in read_ind, while important_ind and subscribed_ind are Strings
    // and the read count and rating are integers.
    MAP.addMapping(new DbBooleanMapping(UserMsgStateDef.READ_STATE_IND, "read_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping(UserMsgStateDef.MSG_READ_COUNT, "msg_read_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping(UserMsgStateDef.RATING, "rating", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping(UserMsgStateDef.IMPORTANT_IND, "important_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping(UserMsgStateDef.SUBSCRIBED_IND, "subscribed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
