/*
 * Declares the column mapping that turns query rows into GroupDiscussionBoardUnreadCount objects:
 * an unread message count, a course id and name, and a group id and name. The map is exposed as a
 * single static field built once when the class loads.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.GroupDiscussionBoardUnreadCount;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class GroupDiscussionBoardUnreadCountDbMap
{

  public static DbObjectMap MAP = null;
  static
  {
    // Every mapping uses the same string as property name and column name. Any query read through
    // this map must therefore return columns named exactly unreadMessageCount, courseId,
    // courseName, groupId and groupName.
    MAP = new DbBbObjectMap(GroupDiscussionBoardUnreadCount.class, "");

    MAP.addMapping(new DbIntegerMapping("unreadMessageCount", "unreadMessageCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "courseId", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("courseName", "courseName", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, false));
    MAP.addMapping(new DbIdMapping("groupId", Group.DATA_TYPE, "groupId", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("groupName", "groupName", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, false));
  }
}
