/*
 * Holds the values of one scheduled collaboration session in the attribute set inherited from
 * BbObject, each under a fixed string key. The constructor defines all nine keys with defaults, so
 * every getter finds an entry even on a new object. Each getter and setter pair reads or writes
 * one key. Id and String getters go through the "safe" readers, so they return a non-null value.
 */
package blackboard.collab.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * A scheduled collaboration session of a course or group. HasArchives is not stored; the loader
 * sets it from the archive descriptors of the session.
 */
public class CollabSession extends BbObject
{
  /**
   * Shared by every CollabSession and handed out by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(CollabSession.class);

  public CollabSession()
  {
    super();

    // Set attribute defaults
    _bbAttributes.setString("Title", null);
    // Calendar attributes have no safe reader, so these stay null until a date is set.
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setBoolean("IsAvailable", Boolean.FALSE);
    _bbAttributes.setId("ToolTypeId", Id.UNSET_ID);
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("GroupId", Id.UNSET_ID);
    _bbAttributes.setId("VcServerId", Id.UNSET_ID);
    // Defined here so getHasArchives has a stored value to read before the loader sets it.
    _bbAttributes.setBoolean("HasArchives", Boolean.FALSE);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getTitle()
  {
    // Title defaults to null, so on a new session this returns IdentifiableUtil.SAFE_STRING rather
    // than null.
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public Calendar getStartDate()
  {
    // May return null; callers must check before comparing dates.
    return _bbAttributes.getCalendar("StartDate");
  }

  public void setStartDate(Calendar startDate)
  {
    _bbAttributes.setCalendar("StartDate", startDate);
  }

  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar("EndDate");
  }

  public void setEndDate(Calendar endDate)
  {
    _bbAttributes.setCalendar("EndDate", endDate);
  }

  public boolean getIsAvailable()
  {
    // The Boolean from getSafeBoolean is unboxed to boolean; a null stored value falls back to
    // BbAttributes.SAFE_BOOLEAN instead of throwing.
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _bbAttributes.setBoolean("IsAvailable", isAvailable);
  }

  public Id getToolTypeId()
  {
    // The default Id.UNSET_ID is not null, so it comes back as is; SAFE_ID is returned only if
    // null was stored.
    return _bbAttributes.getSafeId("ToolTypeId");
  }

  public void setToolTypeId(Id toolTypeId)
  {
    _bbAttributes.setId("ToolTypeId", toolTypeId);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("CourseId", courseId);
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("GroupId");
  }

  public void setGroupId(Id groupId)
  {
    // Course and group ids are independent attributes; nothing in this class requires that only
    // one is set.
    _bbAttributes.setId("GroupId", groupId);
  }

  public Id getVcServerId()
  {
    return _bbAttributes.getSafeId("VcServerId");
  }

  public void setVcServerId(Id vcServerId)
  {
    _bbAttributes.setId("VcServerId", vcServerId);
  }

  public boolean getHasArchives()
  {
    return _bbAttributes.getSafeBoolean("HasArchives");
  }

  public void setHasArchives(boolean hasArchives)
  {
    _bbAttributes.setBoolean("HasArchives", hasArchives);
  }
}
