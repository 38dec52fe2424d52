package blackboard.persist.impl.mapping;

/**
 * Maps a Calendar to a date column; see <code>DbCalendarMapping</code>.
 */
public class CalendarMapping extends DbCalendarMapping implements Mapping
{
  public CalendarMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
}
