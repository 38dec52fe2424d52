/*
 * Holds a staff information entry as attributes: its course, parent folder, title, the person's
 * titles and names, a folder flag, availability and position. Contacts and folders share this one
 * record type and are told apart by IsFolder. A new entry has unset ids, no text, is not a folder,
 * is available, and has position -1.
 */
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A contact (or a folder of contacts) in the staff information area of a course.
 */
public class StaffInfo extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(StaffInfo.class);

  public StaffInfo()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    // This is stored under the key "Sirtitle" and read back by getSirTitle, so a change to this
    // key has to be made in both places.
    _bbAttributes.setString("Sirtitle", null);
    _bbAttributes.setString("FamilyName", null);
    _bbAttributes.setString("GivenName", null);
    _bbAttributes.setBoolean("IsFolder", false);
    _bbAttributes.setBoolean("IsAvailable", true);
    // The position stays -1 until setPosition gives it one.
    _bbAttributes.setInteger("Position", -1);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("CourseId", courseId);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public void setParentId(Id parentId)
  {
    _bbAttributes.setId("ParentId", parentId);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public String getSirTitle()
  {
    return _bbAttributes.getSafeString("Sirtitle");
  }

  public String getFamilyName()
  {
    return _bbAttributes.getSafeString("FamilyName");
  }

  public String getGivenName()
  {
    return _bbAttributes.getSafeString("GivenName");
  }

  public boolean getIsFolder()
  {
    return _bbAttributes.getSafeBoolean("IsFolder");
  }

  public void setIsFolder(boolean isFolder)
  {
    // This changes only the flag. It does not give the object the child list of a StaffInfoFolder.
    _bbAttributes.setBoolean("IsFolder", isFolder);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _bbAttributes.setBoolean("IsAvailable", isAvailable);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  public void setPosition(int position)
  {
    _bbAttributes.setInteger("Position", position);
  }
}
