/*
 * Holds the dates, title and identifiers that describe one notification item, with plain getters
 * and setters for most fields. The content and outcome definition ids are the exception: their
 * setters check the id before storing it and throw when the check fails. The custom equals
 * compares the dates, most ids, the title, the category and the group flag, so callers can tell
 * whether two items describe the same notification.
 */
package blackboard.platform.nautilus;

import blackboard.data.content.Content;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.util.StringUtil;

import java.util.Calendar;

import org.apache.commons.lang.ObjectUtils;

public class SimpleNotificationItem
{
  private Calendar _startDate;                  
  private Calendar _endDate;                    
  private String _title = null;                   
  
  
  private Calendar _dueDate;                    
  private Id _ownId;                            

  
  
  /**
   * Set only through setContentId, which accepts only a set id whose data type is
   * Content.DATA_TYPE; it stays null until that setter succeeds.
   */
  private Id _contentId = null;                   

  
  /**
   * Guarded the same way by setOutcomeDefinitionId, which requires OutcomeDefinition.DATA_TYPE.
   */
  private Id _outcomeDefinitionId = null;         
  private Id _attemptId = null;                   
  private String _outcomeDefinitionCategory = null;
  private boolean _isGroupContent = false;        

  
  
  private Id _courseId = null;                    

  
  private Id _groupAttemptId = null;        
  private Id _courseMembershipId = null; 

  public SimpleNotificationItem()
  {
  }

  public Calendar getDueDate()
  {
    return this._dueDate;
  }

  public void setDueDate(Calendar dueDate)
  {
    this._dueDate = dueDate;
  }

  public Calendar getEndDate()
  {
    return this._endDate;
  }

  public void setEndDate(Calendar endDate)
  {
    this._endDate = endDate;
  }

  public Calendar getStartDate()
  {
    return this._startDate;
  }

  public void setStartDate(Calendar startDate)
  {
    this._startDate = startDate;
  }

  public String getTitle()
  {
    return this._title;
  }

  public void setTitle(String title)
  {
    this._title = title;
  }

  public Id getOwnId()
  {
    return _ownId;
  }

  public void setOwnId(Id ownId)
  {
    this._ownId = ownId;
  }

  /**
   * Takes a SimpleNotificationItem rather than Object, so it is used only when the argument's
   * static type is this class. It compares the three dates, the own, content, course and outcome
   * definition ids, the title, the category and the group flag. The attempt, group attempt and
   * course membership ids are not compared, so items that differ only in those count as equal.
   */
  public boolean equals(SimpleNotificationItem otherItem)
  {
    
    // ObjectUtils.equals treats two nulls as equal, so a field left unset on both items does not
    // break equality.
    boolean isEqual = ObjectUtils.equals(_dueDate, otherItem._dueDate) &&
                      ObjectUtils.equals(_startDate, otherItem._startDate) &&
                      ObjectUtils.equals(_endDate, otherItem._endDate) &&
                      ObjectUtils.equals(_ownId, otherItem._ownId) &&
                      ObjectUtils.equals(_contentId, otherItem._contentId) &&
                      ObjectUtils.equals(_courseId, otherItem._courseId) &&
                      ObjectUtils.equals(_outcomeDefinitionId, otherItem._outcomeDefinitionId) &&
                      StringUtil.isEqual(_title, otherItem._title) &&
                      StringUtil.isEqual(_outcomeDefinitionCategory, otherItem._outcomeDefinitionCategory) &&
                      _isGroupContent == otherItem._isGroupContent;

    return isEqual;
  }

  public Id getContentId()
  {
    return _contentId;
  }
  public void setContentId(Id _contentId)
  {
    // Three checks run in order: not null, set, and carrying the content data type. The null check
    // comes first so the later calls never run on null. An id of another data type, for example an
    // outcome definition id, throws IllegalArgumentException and the previous value stays in
    // place.
    if(_contentId != null && 
       _contentId.getIsSet() && 
       _contentId.getDataType().equals(Content.DATA_TYPE))
    {
      this._contentId = _contentId;
    } else
    {
      throw new IllegalArgumentException("Failed to set Content id for SimpleNotificationItem due to invalid data type.");
    }
  }
  
  public boolean getIsGroupContent()
  {
    return _isGroupContent;
  }
  
  public void setIsGroupContent(boolean isGroupContent)
  {
    this._isGroupContent = isGroupContent;
  }

  public Id getOutcomeDefinitionId()
  {
    return _outcomeDefinitionId;
  }

  public void setOutcomeDefinitionId(Id _outcomeDefinitionId)
  {
    // Uses the same guard as setContentId, but for the outcome definition data type; a rejected id
    // throws and the field keeps its old value.
    if(_outcomeDefinitionId != null && 
       _outcomeDefinitionId.getIsSet() && 
       _outcomeDefinitionId.getDataType().equals(OutcomeDefinition.DATA_TYPE))
    {
      this._outcomeDefinitionId = _outcomeDefinitionId;
    } else
    {
      throw new IllegalArgumentException("Failed to set Outcome Definition id for SimpleNotificationItem due to invalid data type.");
    }
  }
  
  public String getOutcomeDefinitionCategory()
  {
    return _outcomeDefinitionCategory;
  }
  public void setOutcomeDefinitionCategory(String _outcomeDefinitionCategory)
  {
    this._outcomeDefinitionCategory = _outcomeDefinitionCategory;
  }
  public Id getCourseId()
  {
    return _courseId;
  }
  public void setCourseId(Id _courseId)
  {
    this._courseId = _courseId;
  }

  public Id getAttemptId()
  {
    return _attemptId;
  }

  public void setAttemptId(Id attemptId)
  {
    _attemptId = attemptId;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }

  public Id getCourseMembershipId()
  {
    return _courseMembershipId;
  }

  public void setCourseMembershipId(Id courseMembershipId)
  {
    _courseMembershipId = courseMembershipId;
  }
    
}
