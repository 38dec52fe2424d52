/*
 * Holds one drop box upload as a record of attributes: the course membership that owns it, its
 * upload date, comments, a status, and the uploaded file object, with that file's id kept apart
 * under FileId. setFile does not touch FileId, so the two can differ until syncFileId copies the
 * file's id across. A new upload starts with unset ids, no date, no comments and the default
 * status.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * A file exchanged between a course member and the instructor through the digital drop box.
 */
public class CourseUpload extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseUpload.class);

  public CourseUpload()
  {
    _bbAttributes.setId("CourseMembershipId", Id.UNSET_ID);
    _bbAttributes.setCalendar("UploadDate", null);
    _bbAttributes.setId("FileId", Id.UNSET_ID);
    _bbAttributes.setString("Comments", null);
    // A new upload starts as ADDED, the value Status.DEFAULT names.
    _bbAttributes.setBbEnum("Status", Status.DEFAULT);
    _bbAttributes.setObject("File");
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseMembershipId()
  {
    return _bbAttributes.getSafeId("CourseMembershipId");
  }

  public void setCourseMembershipId(Id courseMembershipId)
  {
    _bbAttributes.setId("CourseMembershipId", courseMembershipId);
  }

  public Calendar getUploadDate()
  {
    return _bbAttributes.getCalendar("UploadDate");
  }

  public void setUploadDate(Calendar uploadDate)
  {
    _bbAttributes.setCalendar("UploadDate", uploadDate);
  }

  public Id getFileId()
  {
    return _bbAttributes.getSafeId("FileId");
  }

  public String getComments()
  {
    return _bbAttributes.getSafeString("Comments");
  }

  public void setComments(String comments)
  {
    _bbAttributes.setString("Comments", comments);
  }

  public Status getStatus()
  {
    return (Status) _bbAttributes.getBbEnum("Status");
  }

  public void setStatus(Status status)
  {
    _bbAttributes.setBbEnum("Status", status);
  }

  public UploadedFile getFile()
  {
    return (UploadedFile) _bbAttributes.getObject("File");
  }

  public void setFile(UploadedFile file)
  {
    _bbAttributes.setObject("File", file);
  }

  /**
   * Copies the id of the file (once it is stored) into FileId.
   */
  public void syncFileId()
  {
    // A file must have been set through setFile first. Its id is read only at this moment, so if
    // the file gets its id later, call this again to bring FileId up to date.
    _bbAttributes.setId("FileId", getFile().getId());
  }

  /**
   * Where a drop box file stands: added by the student, sent to the instructor, or received from
   * the instructor.
   */
  public static final class Status extends BbEnum
  {
    public static final Status ADDED = new Status("ADDED");
    public static final Status SENT = new Status("SENT");
    public static final Status RECEIVED = new Status("RECEIVED");
    /**
     * ADDED is the start state that the constructor gives every new upload.
     */
    public static final Status DEFAULT = (Status) defineDefault(ADDED);

    private Status(String name)
    {
      super(name);
    }
  }
}
