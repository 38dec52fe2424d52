/*
 * Names the attribute keys of a tracking event as string constants matching the literals
 * TrackingEvent reads and writes.
 */
package blackboard.platform.tracking.data;

import blackboard.data.BbObjectDef;

public interface TrackingEventDef extends BbObjectDef {
    /**
     * Each value must equal the key string used in TrackingEvent, since that class writes literals
     * rather than these constants.
     */
    public static final String USER_ID = "UserId";
    public static final String COURSE_ID = "CourseId";
    public static final String CONTENT_ID = "ContentId";
    public static final String FORUM_ID = "ForumId";
    public static final String GROUP_ID = "GroupId";
    public static final String INTERNAL_HANDLE = "InternalHandle";
    public static final String EVENT_TYPE = "EventType";
    public static final String EVENT_DATA = "EventData";
    public static final String MESSAGES = "Messages";
    public static final String STATUS = "Status";
    public static final String SESSION_ID = "SessionId";
    public static final String TIME_STAMP = "TimeStamp";
}
