/*
 * Holds one file put into a group's exchange: the group, the uploader's course membership, the
 * upload date, and the uploaded file object, with its id kept apart under FileId. setFile leaves
 * FileId as it was; only syncFileId copies the file's id across.
 */
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * A file a group member put into the file exchange of a group.
 */
public class GroupUpload extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(GroupUpload.class);

  public GroupUpload()
  {
    _bbAttributes.setId("GroupId", Id.UNSET_ID);
    _bbAttributes.setId("CourseMembershipId", Id.UNSET_ID);
    _bbAttributes.setCalendar("UploadDate", null);
    _bbAttributes.setId("FileId", Id.UNSET_ID);
    _bbAttributes.setObject("File");
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("GroupId");
  }

  public void setGroupId(Id groupId)
  {
    _bbAttributes.setId("GroupId", groupId);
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
    // Needs a file set through setFile first. The id is read at call time, so FileId holds a
    // useful value only once the file itself has an id.
    _bbAttributes.setId("FileId", getFile().getId());
  }
}
