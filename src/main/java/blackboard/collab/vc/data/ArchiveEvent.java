/*
 * One recorded archive event, held as named entries in the inherited attribute map, with the
 * nested Type naming each kind. Subclasses set the common fields and their own Type in their
 * constructors. They expose the protected slots TargetUserId, TextArg, ParentEventId and EventId
 * under their own names, so many event kinds share one attribute layout. Ids, integers and strings
 * are read through the safe accessors, and a missing timestamp reads as a cleared Calendar instead
 * of null.
 */
package blackboard.collab.vc.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.Date;

public class ArchiveEvent extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ArchiveEvent.class);

  /**
   * These keys are the same strings as the constants in ArchiveEventDef. SourceUserId and
   * ArchiveId start as Id.UNSET_ID, while the other slots start as null.
   */
  public ArchiveEvent()
  {
    super();

    // Set attribute defaults
    _bbAttributes.setId("SourceUserId", Id.UNSET_ID);
    _bbAttributes.setId("ArchiveId", Id.UNSET_ID);
    _bbAttributes.setCalendar("Timestamp", null);
    _bbAttributes.setBbEnum("EventType", null);
    _bbAttributes.setInteger("EventId", null);
    _bbAttributes.setId("TargetUserId", null);
    _bbAttributes.setString("TextArg", null);
    _bbAttributes.setInteger("ParentEventId", null);
  }

  public Id getSourceUserId()
  {
    return _bbAttributes.getSafeId("SourceUserId");
  }

  public void setSourceUserId(Id sourceUserId)
  {
    _bbAttributes.setId("SourceUserId", sourceUserId);
  }

  public Date getTimestamp()
  {
    // With no stored timestamp, a fresh Calendar is cleared so the result is the calendar epoch, 1
    // January 1970 at midnight local time, rather than the current time.
    Calendar c = _bbAttributes.getCalendar("Timestamp");
    if (c == null)
    {
      c = Calendar.getInstance();
      c.clear();
    }
    return c.getTime();
  }

  public void setTimestamp(Date timestamp)
  {
    // The Date is wrapped in a Calendar for the default time zone and locale. A null Date makes
    // setTime throw NullPointerException, so every full subclass constructor needs a timestamp.
    Calendar c = Calendar.getInstance();
    c.setTime(timestamp);
    _bbAttributes.setCalendar("Timestamp", c);
  }

  public Id getArchiveId()
  {
    return _bbAttributes.getSafeId("ArchiveId");
  }

  public void setArchiveId(Id archiveId)
  {
    _bbAttributes.setId("ArchiveId", archiveId);
  }

  public Type getEventType()
  {
    return (Type) _bbAttributes.getBbEnum("EventType");
  }

  public void setEventType(Type eventType)
  {
    _bbAttributes.setBbEnum("EventType", eventType);
  }

  public int getEventId()
  {
    // Goes through the safe accessor because the slot starts as null and the return type is a
    // primitive int.
    return _bbAttributes.getSafeInteger("EventId");
  }

  public void setEventId(int eventId)
  {
    _bbAttributes.setInteger("EventId", eventId);
  }

  /**
   * Subclasses give the protected slots below their own names. TargetUserId holds the expelled or
   * activated user, TextArg holds chat text, bookmark names, question or response text and URLs,
   * and ParentEventId holds the question a response answers.
   */
  protected Id getTargetUserId()
  {
    return _bbAttributes.getSafeId("TargetUserId");
  }

  protected void setTargetUserId(Id targetUserId)
  {
    _bbAttributes.setId("TargetUserId", targetUserId);
  }

  protected String getTextArg()
  {
    return _bbAttributes.getSafeString("TextArg");
  }

  protected void setTextArg(String textArg)
  {
    _bbAttributes.setString("TextArg", textArg);
  }

  protected int getParentEventId()
  {
    return _bbAttributes.getSafeInteger("ParentEventId");
  }

  protected void setParentEventId(int parentEventId)
  {
    _bbAttributes.setInteger("ParentEventId", parentEventId);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Each constant is built from a string equal to its own field name, and fromExternalString maps
   * such a string back to the constant.
   */
  public static final class Type
        extends BbEnum
  {
    private static final long serialVersionUID = 3393768599393220262L;

    /**
     * ARCHIVE DETAILS TYPES
     */
    public static final Type HAND_RAISED = new Type("HAND_RAISED");

    public static final Type HAND_LOWERED = new Type("HAND_LOWERED");

    public static final Type MODERATOR_JOIN = new Type("MODERATOR_JOIN");

    public static final Type STUDENT_JOIN = new Type("STUDENT_JOIN");

    public static final Type MODERATOR_LEAVE = new Type("MODERATOR_LEAVE");

    public static final Type STUDENT_LEAVE = new Type("STUDENT_LEAVE");

    public static final Type EXPEL_USER = new Type("EXPEL_USER");

    public static final Type CHAT = new Type("CHAT");

    public static final Type BOOKMARK = new Type("BOOKMARK");

    public static final Type PAUSE = new Type("PAUSE");

    public static final Type RESUME = new Type("RESUME");

    public static final Type ASK_QUESTION = new Type("ASK_QUESTION");

    public static final Type QUESTION_RESPONSE = new Type("QUESTION_RESPONSE");

    public static final Type COURSE_MAP = new Type("COURSE_MAP");

    public static final Type WHITEBOARD = new Type("WHITEBOARD");

    public static final Type GROUP_BROWSER = new Type("GROUP_BROWSER");

    public static final Type STUDENT_ACTIVATED = new Type("STUDENT_ACTIVATED");

    public static final Type ALL_STUDENTS_ACTIVATED =
          new Type("ALL_STUDENTS_ACTIVATED");

    public static final Type STUDENT_DEACTIVATED = new Type("STUDENT_DEACTIVATED");

    public static final Type ALL_STUDENTS_DEACTIVATED =
          new Type("ALL_STUDENTS_DEACTIVATED");

    private Type(String fieldName)
    {
      super(fieldName);
    }

    public static Type[] getValues()
    {
      return (Type[]) BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString)
          throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString(externalString, Type.class);
    }
  }
}
