/*
 * Extends the base source id with a required event type, so each instance names a source by parent
 * id, source id, source type and event. The event type is compared in equals and hashed in
 * hashCode on top of whatever the base class uses.
 */
package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.util.StringUtil;

public class SourceId extends BaseSourceId
{
  private String _eventType = null;

  /**
   * The base class receives the ids first; a null or empty event type then throws
   * IllegalArgumentException.
   */
  public SourceId(Id parentId, Id sourceId, String sourceType, String eventType)
  {
    super(parentId, sourceId, sourceType);
    if(StringUtil.notEmpty(eventType))
    {
      _eventType = eventType;
    } else
    {
      throw new IllegalArgumentException("Failed to create SourceId due to invalid input parameters.");
    }
  }

  /**
   * String-based counterpart of the Id constructor, with the same event type rule.
   */
  public SourceId(String parentId, String sourceId, String sourceType,
      String eventType)
  {
    super(parentId, sourceId, sourceType);
    if(StringUtil.notEmpty(eventType))
    {    
      _eventType = eventType;
    } else
    {
      throw new IllegalArgumentException("Failed to create SourceId due to invalid input parameters.");
    }
  }

  public String getEventType()
  {
    return _eventType;
  }
  /**
   * Unlike the constructors, this setter ignores an empty value and keeps the current event type.
   */
  public void setEventType(String _eventType)
  {
    if(StringUtil.notEmpty(_eventType))
    { 
      this._eventType = _eventType;
    }
  }
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(" _sourceIdString=" + _sourceIdString);
    buffer.append(" _sourceType=" + _sourceType);
    buffer.append(" _eventType=" + _eventType);

    buffer.append(" _parentIdString=" + _parentIdString);
    buffer.append(" _contentId=" + _contentId);
            
    return buffer.toString();
  }
  
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    // Combines the base hash with a multiplier of 31; a null event type adds 0.
    result = prime * result + ((_eventType == null) ? 0 : _eventType.hashCode());
    return result;
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    // Exact class check, so an instance of a subclass never equals a SourceId, even when every
    // field matches.
    if (getClass() != obj.getClass())
      return false;
    SourceId other = (SourceId) obj;
    if (_eventType == null) {
      if (other._eventType != null)
        return false;
    } else if (!_eventType.equals(other._eventType))
      return false;
    return true;
  }
}
