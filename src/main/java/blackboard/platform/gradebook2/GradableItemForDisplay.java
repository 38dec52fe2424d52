/*
 * Holds one gradebook column as shown in a chooser. Every field starts unset (null, false or zero)
 * and is filled only through its setter, with no check or conversion.
 */
package blackboard.platform.gradebook2;

import java.util.Calendar;

/**
 * A gradebook column as listed for choosing one: its id in external form, extended title, points
 * and due date.
 */
public class GradableItemForDisplay
{
  /**
   * The id is kept as a String, not an Id, so it is handed out as set.
   */
  private String _id;
  private String _title;
  private boolean _calculated;
  private double _pointsPossible;
  /**
   * Null means no due date is set. The Calendar is stored as given, not copied.
   */
  private Calendar _dueDate;
  /**
   * Stays null until a handle is set.
   */
  private String _scoreProviderHandle;

  public String getId()
  {
    return _id;
  }

  public void setId( String id )
  {
    _id = id;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle( String title )
  {
    _title = title;
  }

  public boolean isCalculated()
  {
    return _calculated;
  }

  public void setCalculated( boolean calculated )
  {
    _calculated = calculated;
  }

  public double getPointsPossible()
  {
    return _pointsPossible;
  }

  public void setPointsPossible( double pointsPossible )
  {
    _pointsPossible = pointsPossible;
  }

  public Calendar getDueDate()
  {
    return _dueDate;
  }

  public void setDueDate( Calendar dueDate )
  {
    _dueDate = dueDate;
  }

  public String getScoreProviderHandle()
  {
    return _scoreProviderHandle;
  }

  public void setScoreProviderHandle( String scoreProviderHandle )
  {
    _scoreProviderHandle = scoreProviderHandle;
  }
}
