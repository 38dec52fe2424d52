/*
 * Holds whether one content handler is available in one course, keeping its ids and flag in plain
 * fields rather than BbObject attributes. CourseToolSettings carries such a row as the course's
 * own setting for a content handler.
 */
package blackboard.data.navigation;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Whether a content handler is available in one course.
 */
public class CourseContentHandler implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(CourseContentHandler.class);

  /**
   * All three ids start as Id.UNSET_ID until they are set.
   */
  private Id _id = Id.UNSET_ID;
  private Id _contentHandlerId = Id.UNSET_ID;
  private Id _courseId = Id.UNSET_ID;
  /**
   * A new row counts as available until setIsAvailable(false) is called.
   */
  private boolean _isAvailable = true;

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public Id getContentHandlerId()
  {
    return _contentHandlerId;
  }

  public void setContentHandlerId(Id contentHandlerId)
  {
    _contentHandlerId = contentHandlerId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public boolean getIsAvailable()
  {
    return _isAvailable;
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _isAvailable = isAvailable;
  }
}
