package blackboard.data.calendar;

import blackboard.data.BbObjectDef;

/**
 * Created from {@link blackboard.data.calendar.CalendarEntry}.
 */
public interface CalendarEntryDef extends BbObjectDef
{
  /**
   * The course id
   */
  public static final String COURSE_ID = "CourseId";

  /**
   * Event creator database id
   */
  public static final String CREATOR_USER_ID = "CreatorUserId";

  /**
   * The description of a calendar entry. This field can optionally have HTML formatting.
   */
  public static final String DESCRIPTION = "Description";

  /**
   * End date of the calendar entry. Combined with {@link #START_DATE} defines event's duration.
   */
  public static final String END_DATE = "EndDate";

  /**
   * Start date of the calendar entry
   */
  public static final String START_DATE = "StartDate";

  /**
   * the title
   */
  public static final String TITLE = "Title";

  /**
   * The type of the calendar entry:<br>
   * PERSONAL = user entry<br>
   * COURSE = course entry<br>
   * INSTITUTION = bulk entry
   */
  public static final String TYPE = "Type";

}
