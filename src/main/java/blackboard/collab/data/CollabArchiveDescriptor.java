/*
 * Describes one archive of a collaboration session as a BbObject whose values live in the
 * inherited attribute map under string keys rather than in fields. The constructor seeds each of
 * the six keys with a default, and each getter and setter pair reads and writes the same key, so
 * renaming a key in only one of them breaks the pairing.
 */
package blackboard.collab.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Describes one recorded archive of a collaboration session.
 */
public class CollabArchiveDescriptor extends BbObject
{
  /**
   * Shared by every instance and returned by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(CollabArchiveDescriptor.class);

  public CollabArchiveDescriptor()
  {
    super();

    // Set attribute defaults
    _bbAttributes.setId("CollabSessionId", Id.UNSET_ID);
    _bbAttributes.setCalendar("CreateDate", null);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setString("Title", null);
    // Defaults to 0 and FALSE, so a new descriptor reports an empty, unavailable archive until
    // set.
    _bbAttributes.setInteger("FileSizeBytes", 0);
    _bbAttributes.setBoolean("IsAvailable", Boolean.FALSE);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCollabSessionId()
  {
    return _bbAttributes.getSafeId("CollabSessionId");
  }

  public void setCollabSessionId(Id collabSessionId)
  {
    _bbAttributes.setId("CollabSessionId", collabSessionId);
  }

  public Calendar getCreateDate()
  {
    return _bbAttributes.getCalendar("CreateDate");
  }

  public void setCreateDate(Calendar createDate)
  {
    _bbAttributes.setCalendar("CreateDate", createDate);
  }

  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar("EndDate");
  }

  public void setEndDate(Calendar endDate)
  {
    _bbAttributes.setCalendar("EndDate", endDate);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public int getFileSizeBytes()
  {
    // Stored as an int, so sizes above Integer.MAX_VALUE bytes cannot be held.
    return _bbAttributes.getSafeInteger("FileSizeBytes");
  }

  public void setFileSizeBytes(int fileSizeBytes)
  {
    _bbAttributes.setInteger("FileSizeBytes", fileSizeBytes);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _bbAttributes.setBoolean("IsAvailable", isAvailable);
  }
}
