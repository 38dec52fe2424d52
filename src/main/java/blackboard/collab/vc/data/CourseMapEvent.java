/*
 * Archive event recording a course map URL in the shared TextArg slot, so getContentUrl returns
 * whatever the constructor or setContentUrl wrote last. The full constructor fixes the type to
 * COURSE_MAP.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class CourseMapEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(CourseMapEvent.class);

  public CourseMapEvent()
  {
    // Default constructor
  }

  public CourseMapEvent(Id sourceUserId, Id archiveId, Date timestamp, String url)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.COURSE_MAP);
    setTextArg(url);
  }

  public String getContentUrl()
  {
    return super.getTextArg();
  }

  public void setContentUrl(String url)
  {
    super.setTextArg(url);
  }
}
