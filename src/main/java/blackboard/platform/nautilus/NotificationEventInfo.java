/*
 * Describes one notification event by parent id, course, course content, source type and event
 * type, plus an optional source id. The constructor takes the first five values and leaves the
 * source id null. Equals and hashCode compare all six fields, so the source id must be set before
 * the object is used as a key if it is meant to count.
 */
package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.util.StringUtil;

import org.apache.commons.lang.ObjectUtils;

public class NotificationEventInfo
{
  private String _parentId;
  private Id     _courseId;
  private Id     _courseContentId;
  private String _sourceType;
  private String _eventType;
  /**
   * Not a constructor argument; it stays null until setSourceId is called.
   */
  private String _sourceId;

  public NotificationEventInfo(String parentId, Id courseId, Id courseContentId, String sourceType, String eventType)
  {
    _parentId = parentId;
    _courseId = courseId;
    _courseContentId = courseContentId;
    _sourceType = sourceType;
    _eventType = eventType;
  }

  public String getParentId()
  {
    return _parentId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public Id getCourseContentId()
  {
    return _courseContentId;
  }

  public String getSourceType()
  {
    return _sourceType;
  }

  public String getEventType()
  {
    return _eventType;
  }

  public String getSourceId()
  {
    return _sourceId;
  }

  public void setSourceId(String id)
  {
    _sourceId = id;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_courseContentId == null) ? 0 : _courseContentId.hashCode());
    result = prime * result + ((_courseId == null) ? 0 : _courseId.hashCode());
    // Strings that StringUtil.isEmpty reports as empty contribute 0 instead of their own hash.
    result = prime * result + ((StringUtil.isEmpty(_eventType)) ? 0 : _eventType.hashCode());
    result = prime * result + ((StringUtil.isEmpty(_parentId)) ? 0 : _parentId.hashCode());
    result = prime * result + ((StringUtil.isEmpty(_sourceType)) ? 0 : _sourceType.hashCode());
    result = prime * result + ((StringUtil.isEmpty(_sourceId)) ? 0 : _sourceId.hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    NotificationEventInfo other = (NotificationEventInfo) obj;
    // Ids are compared with ObjectUtils.equals from Commons Lang, which treats two nulls as equal;
    // strings are compared with StringUtil.isEqual.
    boolean isEqual = ObjectUtils.equals(_courseContentId, other._courseContentId)
        && ObjectUtils.equals(_courseId, other._courseId)
        && ObjectUtils.equals(_courseId, other._courseId)
        && StringUtil.isEqual(_eventType, other._eventType)
        && StringUtil.isEqual(_parentId, other._parentId) && StringUtil.isEqual(_sourceType, other._sourceType)
        && StringUtil.isEqual(_sourceId, other._sourceId);

    return isEqual;
  }
}
