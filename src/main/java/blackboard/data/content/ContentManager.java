package blackboard.data.content;

import java.util.Calendar;

/**
 * Checks on content items.
 */
public class ContentManager
{
  /**
   * @return whether the item is marked available and now lies within its start and end dates
   */
  public static boolean checkAvailability(Content content)
  {
    Calendar now = Calendar.getInstance();
    return content.getIsAvailable() && (content.getStartDate() == null || !content.getStartDate().after(now))
        && (content.getEndDate() == null || !content.getEndDate().before(now));
  }
}
