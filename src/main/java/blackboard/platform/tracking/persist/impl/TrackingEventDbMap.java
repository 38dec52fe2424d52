/*
 * Describes how TrackingEvent fields map to the activity_accumulator table, one mapping per
 * property. The static block fills the shared MAP when the class is first initialised, before any
 * outside code can read MAP, so the loader and persister always see the full mapping set. Property
 * names registered here are the names the loader passes to addWhere and addOrderBy, and event
 * types are stored as the strings bound in the enum mapping.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Forum;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.tracking.data.TrackingEvent;

public class TrackingEventDbMap
{
  /**
   * Shared by TrackingEventDbLoaderImpl and TrackingEventDbPersisterImpl; both pass this same
   * instance to the base classes.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(TrackingEvent.class, "activity_accumulator");

  static
  {
    // The id mapping takes different Use flags and a true final flag, unlike every other mapping
    // here.
    MAP.addMapping(new DbIdMapping("id", TrackingEvent.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Each id mapping pairs a property name with the data type of the referenced object and its
    // column; for example "UserId" reads and writes user_pk1 as a User id.
    MAP.addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "content_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "course_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "user_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ForumId", Forum.DATA_TYPE, "forum_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("GroupId", Group.DATA_TYPE, "group_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("EventData", "data", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("InternalHandle", "internal_handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbClobMapping("Messages", "messages", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbIntegerMapping("Status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("SessionId", "session_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The "TimeStamp" property here is the one every loader query orders by.
    MAP.addMapping(new DbCalendarMapping("TimeStamp", "timestamp", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Built and filled before being added, so MAP only ever holds it with all its bindings in
    // place.
    DbBbEnumMapping mapping = new DbBbEnumMapping("EventType", "event_type",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Each bind links one TrackingEvent.Type to the string held in event_type; the loader's type
    // filters compare against these strings.
    mapping.bind(TrackingEvent.Type.CONTENT_ACCESS, "CONTENT_ACCESS");
    mapping.bind(TrackingEvent.Type.COURSE_ACCESS, "COURSE_ACCESS");
    mapping.bind(TrackingEvent.Type.LOGIN_ATTEMPT, "LOGIN_ATTEMPT");
    mapping.bind(TrackingEvent.Type.LOGOUT, "LOGOUT");
    mapping.bind(TrackingEvent.Type.MODULE_ACCESS, "MODULE_ACCESS");
    mapping.bind(TrackingEvent.Type.PAGE_ACCESS, "PAGE_ACCESS");
    mapping.bind(TrackingEvent.Type.SESSION_INIT, "SESSION_INIT");
    mapping.bind(TrackingEvent.Type.SESSION_TIMEOUT, "SESSION_TIMEOUT");
    mapping.bind(TrackingEvent.Type.TAB_ACCESS, "TAB_ACCESS");
    mapping.bind(TrackingEvent.Type.STORED_PROCEDURE, "STORED_PROCEDURE");
    mapping.bind(TrackingEvent.Type.SCHEDULED_TASK, "SCHEDULED_TASK");
    mapping.bind(TrackingEvent.Type.COMMAND_LINE_TOOL, "COMMAND_LINE_TOOL");
    // Names PAGE_ACCESS as this mapping's fallback value; it is also bound above as "PAGE_ACCESS".
    mapping.setDefault(TrackingEvent.Type.PAGE_ACCESS);
    MAP.addMapping(mapping);
  }
}
