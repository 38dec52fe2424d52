package blackboard.persist.impl.mapping;

/**
 * Maps the createdDate property to the creation time column, "dtcreated" unless named. Like the
 * created dates of the other maps it is only read: the database sets it.
 */
public class DateCreatedMapping extends DbCalendarMapping implements Mapping
{
  public DateCreatedMapping()
  {
    this("dtcreated");
  }

  public DateCreatedMapping(String strColumnName)
  {
    super("createdDate", strColumnName, Use.NONE, Use.NONE, false);
  }
}
