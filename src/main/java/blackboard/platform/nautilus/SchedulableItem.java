package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationItem;

import java.util.Calendar;

/**
 * Class representing a a basic notification that also has dates information
 * that allows for the most advanced digest scheduling to take place.
 */
public class SchedulableItem extends DiscoverableItem
{
  private Calendar _startDate;
  private Calendar _dueDate;
  private Calendar _endDate;
  
  public SchedulableItem(SourceId sourceId)
  {
    // No dates are set here, so all three stay null until their setters are called.
    super(sourceId);
  } 
  
  /**
   * 
   * @param item
   */
  public SchedulableItem(NotificationItem item)
  {
    super(item);
    
    // The dates are copied after super() has checked that the item is non-null.
    _startDate = item.getStartDate();
    _endDate = item.getEndDate();
    _dueDate = item.getDueDate();
  }
  
  /**
   * Creates a schedulable item from the parameters sent into it.
   * <p>
   * Due date should be after start date, if it exists. This is not
   * enforced; callers may store anything, but date order should be
   * logical for the data to be rendered correctly.
   * <p>
   * @param courseId
   * @param title
   * @param sourceId
   * @param originatorUserId
   * @param contentId
   * @param startDate
   * @param dueDate
   * @param endDate
   * @param important
   */
  public SchedulableItem(Id courseId, String title, SourceId sourceId, Id originatorUserId, Id contentId,
                             Calendar startDate, Calendar dueDate, Calendar endDate, boolean important)
  {
    super(courseId, title, sourceId, originatorUserId, contentId, important);
    
    _startDate = startDate;
    // Routes through the setter, so a subclass override of setDueDate also runs here, while the
    // object is still being built.
    setDueDate(dueDate);
    _endDate = endDate;
  }

  public Calendar getStartDate()
  {
    return _startDate;
  }

  public Calendar getDueDate()
  {
    return _dueDate;
  }

  public Calendar getEndDate()
  {
    return _endDate;
  }

  public void setDueDate(Calendar dueDate)
  {
    _dueDate = dueDate;
  }
  
  public void setEndDate(Calendar date)
  {
    _endDate = date;
  }

  public void setStartDate(Calendar date)
  {
    _startDate = date;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.nautilus.DiscoverableItem#hashCode()
   */
  public int hashCode()
  {
    // The inherited fields are hashed first, then the three dates.
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((_dueDate == null) ? 0 : _dueDate.hashCode());
    result = prime * result + ((_endDate == null) ? 0 : _endDate.hashCode());
    result = prime * result + ((_startDate == null) ? 0 : _startDate.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.nautilus.DiscoverableItem#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    if(this == obj) return true;
    if(obj == null) return false;
    if(getClass() != obj.getClass()) return false;
    // Inherited fields such as title and course are compared first, then the dates.
    if(!super.equals(obj)) return false;
    SchedulableItem other = (SchedulableItem) obj;
    if(_dueDate == null)
    {
      if(other._dueDate != null) return false;
    }
    else if(!_dueDate.equals(other._dueDate)) return false;
    if(_endDate == null)
    {
      if(other._endDate != null) return false;
    }
    else if(!_endDate.equals(other._endDate)) return false;
    if(_startDate == null)
    {
      if(other._startDate != null) return false;
    }
    else if(!_startDate.equals(other._startDate)) return false;
    return true;
  }
}
