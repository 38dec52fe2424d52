/*
 * Holds a discoverable notification item with its end date, which the field constructor requires
 * to lie in the future while the other constructors do not check it.
 */
package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationItem;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Notification item that carries an end date.
 */
public class AvailableItem extends DiscoverableItem
{
  /**
   * Null after the SourceId constructor; taken from the NotificationItem without the future-date
   * check.
   */
  private Calendar _endDate;

  public AvailableItem(SourceId sourceId)
  {
    super(sourceId);
  }

  public AvailableItem(NotificationItem item)
  {
    super(item);
    _endDate = item.getEndDate();
  }

  /**
   * The end date must lie in the future.
   */
  public AvailableItem(Id courseId, String title, SourceId sourceId, Id originatorUserId, 
      Id contentId, Calendar endDate, boolean isImportant)
  {
    super(courseId, title, sourceId, originatorUserId, contentId, isImportant);

    setEndDate(endDate);
  }

  /**
   * Gets end date.
   * @return Calendar end date
   */
  public Calendar getEndDate()
  {
    return _endDate;
  }

  /**
   * Requires a non-null date later than the current time; e.g. a date equal to now or a day ago
   * throws IllegalArgumentException, so no object is built.
   */
  private void setEndDate(Calendar endDate)
  {
    if (endDate != null && endDate.after(new GregorianCalendar()))
    {
      _endDate = endDate;
    }
    else 
    {
      throw new java.lang.IllegalArgumentException("Invalid end date passed to constructing AvailableItem");
    }
  }
}
