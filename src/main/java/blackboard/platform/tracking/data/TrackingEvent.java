/*
 * Models one tracked event: a type, free-form data, the user, course, content, forum and group it
 * concerns, a handle, messages, a status, a session number and a timestamp, all kept as entries in
 * the attribute map inherited from BbObject. Each setter writes one key and its getter reads it
 * back by the same literal string. Status is stored as the integer 1 or 0 and converted to and
 * from the nested Status enum on every access, while the nested Type enum is stored as a BbEnum
 * directly.
 */
package blackboard.platform.tracking.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Attribute keys here are written as literals that match the TrackingEventDef constants, so a
 * renamed key must change in both places.
 */
public class TrackingEvent extends BbObject {
    public static final DataType DATA_TYPE = new DataType(TrackingEvent.class);

    /**
     * Seeds every key so a new event reads as unset ids, null strings, type and timestamp, session
     * 0 and SUCCESS status.
     */
    public TrackingEvent() {
        // The lowercase "id" key has no counterpart among the TrackingEventDef constants.
        _bbAttributes.setId("id", Id.UNSET_ID);
        _bbAttributes.setBbEnum("EventType", null);
        _bbAttributes.setString("EventData", null);
        _bbAttributes.setId("UserId", Id.UNSET_ID);
        _bbAttributes.setId("CourseId", Id.UNSET_ID);
        _bbAttributes.setId("ContentId", Id.UNSET_ID);
        _bbAttributes.setId("ForumId", Id.UNSET_ID);
        _bbAttributes.setId("GroupId", Id.UNSET_ID);
        _bbAttributes.setString("InternalHandle", null);
        _bbAttributes.setString("Messages", null);
        // Goes through getIntegerValue, so the stored default is 1, the value getStatus maps back
        // to SUCCESS.
        _bbAttributes.setInteger("Status", Status.getIntegerValue(Status.SUCCESS));
        _bbAttributes.setInteger("SessionId", 0);
        _bbAttributes.setCalendar("TimeStamp", null);
    }

    /**
     * Casts the stored BbEnum to Type; the result is null until setType is called.
     */
    public TrackingEvent.Type getType() {
        return (Type)_bbAttributes.getBbEnum("EventType");
    }

    public void setType(Type eType) {
        _bbAttributes.setBbEnum("EventType", eType);
    }

    /**
     * String getters read through getSafeString, while setters store whatever string they are
     * given, null included.
     */
    public String getData() {
        return _bbAttributes.getSafeString("EventData");
    }

    public void setData(String strData) {
        _bbAttributes.setString("EventData", strData);
    }

    /**
     * Id getters read through getSafeId; a freshly built event holds Id.UNSET_ID under each id key
     * until its setter runs.
     */
    public Id getUserId() {
        return _bbAttributes.getSafeId("UserId");
    }

    public void setUserId(Id iUserId) {
        _bbAttributes.setId("UserId", iUserId);
    }

    public Id getCourseId() {
        return _bbAttributes.getSafeId("CourseId");
    }

    public void setCourseId(Id iCourseId) {
        _bbAttributes.setId("CourseId", iCourseId);
    }

    public Id getContentId() {
        return _bbAttributes.getSafeId("ContentId");
    }

    public void setContentId(Id iContentId) {
        _bbAttributes.setId("ContentId", iContentId);
    }

    public Id getForumId() {
        return _bbAttributes.getSafeId("ForumId");
    }

    public void setForumId(Id iForumId) {
        _bbAttributes.setId("ForumId", iForumId);
    }

    public Id getGroupId() {
        return _bbAttributes.getSafeId("GroupId");
    }

    public void setGroupId(Id iGroupId) {
        _bbAttributes.setId("GroupId", iGroupId);
    }

    public String getInternalHandle() {
        return _bbAttributes.getSafeString("InternalHandle");
    }

    public void setInternalHandle(String strHandle) {
        _bbAttributes.setString("InternalHandle", strHandle);
    }

    public String getMessages() {
        return _bbAttributes.getSafeString("Messages");
    }

    public void setMessages(String strMessages) {
        _bbAttributes.setString("Messages", strMessages);
    }

    /**
     * Maps the stored integer back: 1 gives SUCCESS, 0 gives FAILURE, and any other value makes
     * Status.getStatus throw a RuntimeException.
     */
    public TrackingEvent.Status getStatus() {
        return Status.getStatus(_bbAttributes.getSafeInteger("Status"));
    }

    /**
     * Stores the status as its integer, so setStatus(FAILURE) writes 0; a null status throws from
     * getIntegerValue before anything is written.
     */
    public void setStatus(TrackingEvent.Status status) {
        _bbAttributes.setInteger("Status", Status.getIntegerValue(status));
    }

    /**
     * Returns a primitive int, unboxing the Integer stored under SessionId.
     */
    public int getSessionId() {
        return _bbAttributes.getSafeInteger("SessionId");
    }

    /**
     * Accepts a long but stores it through an int cast, which keeps only the low 32 bits:
     * 4294967301 (2^32 + 5) is stored and read back as 5.
     */
    public void setSessionId(long sessionId) {
        _bbAttributes.setInteger("SessionId", (int) sessionId);
    }

    /**
     * Returned straight from getCalendar, so it is null until setTimestamp stores a Calendar.
     */
    public Calendar getTimestamp() {
        return _bbAttributes.getCalendar("TimeStamp");
    }

    public void setTimestamp(Calendar timestamp) {
        _bbAttributes.setCalendar("TimeStamp", timestamp);
    }

    @Override
    public DataType getDataType() {
        return DATA_TYPE;
    }

    /**
     * Each constant passes its own field name to BbEnum; the constructor is private, so no code
     * outside this class can create further types.
     */
    public static class Type extends BbEnum {
        public static final Type PAGE_ACCESS = new TrackingEvent.Type("PAGE_ACCESS");
        public static final Type MODULE_ACCESS = new TrackingEvent.Type("MODULE_ACCESS");
        public static final Type LOGIN_ATTEMPT = new TrackingEvent.Type("LOGIN_ATTEMPT");
        public static final Type LOGOUT = new TrackingEvent.Type("LOGOUT");
        public static final Type SESSION_TIMEOUT = new TrackingEvent.Type("SESSION_TIMEOUT");
        public static final Type COURSE_ACCESS = new TrackingEvent.Type("COURSE_ACCESS");
        public static final Type CONTENT_ACCESS = new TrackingEvent.Type("CONTENT_ACCESS");
        public static final Type SESSION_INIT = new TrackingEvent.Type("SESSION_INIT");
        public static final Type TAB_ACCESS = new TrackingEvent.Type("TAB_ACCESS");
        public static final Type COMMAND_LINE_TOOL = new TrackingEvent.Type("COMMAND_LINE_TOOL");
        public static final Type STORED_PROCEDURE = new TrackingEvent.Type("STORED_PROCEDURE");
        public static final Type SCHEDULED_TASK = new TrackingEvent.Type("SCHEDULED_TASK");

        private Type(String enumFieldName) {
            super(enumFieldName);
        }

        /**
         * Delegates to BbEnum.getValues with this class and casts the result to a Type array.
         */
        public static TrackingEvent.Type[] getValues() {
            return (TrackingEvent.Type[])(TrackingEvent.Type[])BbEnum.getValues(TrackingEvent.Type.class);
        }

        /**
         * Looks a Type up by its external string through BbEnum and is declared to throw
         * IllegalArgumentException when none matches.
         */
        public static TrackingEvent.Type fromExternalString(String externalString) throws IllegalArgumentException {
            return (Type)BbEnum.fromExternalString(externalString, TrackingEvent.Type.class);
        }
    }

    /**
     * Two constants with a fixed storage mapping, SUCCESS to 1 and FAILURE to 0.
     */
    public static class Status extends BbEnum {
        public static final Status SUCCESS = new TrackingEvent.Status("SUCCESS");
        public static final Status FAILURE = new TrackingEvent.Status("FAILURE");
        /**
         * Compared with equals rather than ==, so any Integer holding 1 or 0 matches whichever
         * object it is.
         */
        private static final Integer SUCCESS_VALUE = new Integer(1);
        private static final Integer FAILURE_VALUE = new Integer(0);

        private Status(String enumFieldName) {
            super(enumFieldName);
        }

        /**
         * Checks 1, then 0; null or any other number, such as 2, reaches the RuntimeException,
         * whose message includes the value.
         */
        public static TrackingEvent.Status getStatus(Integer statusValue) {
            if (SUCCESS_VALUE.equals(statusValue))
                return SUCCESS;
            if (FAILURE_VALUE.equals(statusValue))
                return FAILURE;
            throw new RuntimeException("Invalid status value (" + statusValue + ")");
        }

        /**
         * Inverse of getStatus, so the pair round-trips: getStatus(getIntegerValue(FAILURE))
         * returns FAILURE, and null falls through to the exception.
         */
        public static Integer getIntegerValue(TrackingEvent.Status s) {
            if (SUCCESS.equals(s))
                return SUCCESS_VALUE;
            if (FAILURE.equals(s))
                return FAILURE_VALUE;
            throw new RuntimeException("Invalid Status");
        }

        /**
         * Delegates to BbEnum.getValues with this class and casts the result to a Status array.
         */
        public static TrackingEvent.Status[] getValues() {
            return (TrackingEvent.Status[])(TrackingEvent.Status[])BbEnum.getValues(TrackingEvent.Status.class);
        }

        /**
         * Resolves a Status by its external string through BbEnum, declared to throw
         * IllegalArgumentException on no match.
         */
        public static TrackingEvent.Status fromExternalString(String externalString) throws IllegalArgumentException {
            return (TrackingEvent.Status)BbEnum.fromExternalString(externalString, TrackingEvent.Status.class);
        }
    }
}
