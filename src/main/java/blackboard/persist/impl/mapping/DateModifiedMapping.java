package blackboard.persist.impl.mapping;

/**
 * Maps the modifiedDate property to the modification time column, "dtmodified" unless named. Like
 * the modified dates of the other maps it is only read: the database sets it.
 */
public class DateModifiedMapping extends DbCalendarMapping implements Mapping
{
  public DateModifiedMapping()
  {
    this("dtmodified");
  }

  public DateModifiedMapping(String strColumnName)
  {
    super("modifiedDate", strColumnName, Use.NONE, Use.NONE, false);
  }
}
