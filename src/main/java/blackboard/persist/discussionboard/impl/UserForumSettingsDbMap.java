/*
 * Builds, once at class initialisation, the mapping between UserForumSettings objects and the
 * user_forum_settings table as the static MAP, which the persister passes to doPersist; the forum
 * role enum is stored as a one-letter code.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Maps UserForumSettings onto the user_forum_settings table.
 */
public class UserForumSettingsDbMap
{
  /**
   * Value of subscribed_ind for a user subscribed to the forum.
   */
  public static final String DB_FORUM_SUBSCRIBED = "Y";

  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(UserForumSettings.class, "user_forum_settings");

    // Only id uses Use.OUTPUT, Use.NONE and a true final flag; every other mapping here uses
    // INPUT, INPUT and false.
    MAP.addMapping(new DbIdMapping("id", UserForumSettings.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("ForumId", Forum.DATA_TYPE, "forummain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("users_pk1", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("admin_ind", "admin_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Mapped as a String, unlike admin_ind, so its value is a letter such as DB_FORUM_SUBSCRIBED
    // rather than a boolean.
    MAP.addMapping(new DbStringMapping("subscribed_ind", "subscribed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    DbBbEnumMapping roleMapping = new DbBbEnumMapping("ForumRole", "forum_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // DEFAULT gets no letter of its own and is set as the mapping's default instead; a role added
    // to the enum has no column letter until it is bound here.
    roleMapping.bind(UserForumSettings.ForumRole.PARTICIPANT, "P");
    roleMapping.bind(UserForumSettings.ForumRole.GRADER, "G");
    roleMapping.bind(UserForumSettings.ForumRole.BLOCKED, "B");
    roleMapping.setDefault(UserForumSettings.ForumRole.DEFAULT);
    MAP.addMapping(roleMapping);
  }
}
