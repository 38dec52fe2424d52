/*
 * Records whether one navigation item, identified by its internal handle, is enabled in one
 * course. The three values are held in the BbObject attribute map under "InternalHandle",
 * "CourseId" and "IsEnabled", and each accessor must use the same key as the constructor.
 */
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Whether a navigation item (by its internal handle) is enabled in one course.
 */
public class CourseNavigationItem extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseNavigationItem.class);

  /**
   * A new item has no handle and no course, and counts as enabled until setIsEnabled(false) is
   * called.
   */
  public CourseNavigationItem()
  {
    _bbAttributes.setString("InternalHandle", null);
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setBoolean("IsEnabled", true);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getInternalHandle()
  {
    return _bbAttributes.getSafeString("InternalHandle");
  }

  public void setInternalHandle(String internalHandle)
  {
    _bbAttributes.setString("InternalHandle", internalHandle);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("CourseId", courseId);
  }

  public boolean getIsEnabled()
  {
    return _bbAttributes.getSafeBoolean("IsEnabled");
  }

  public void setIsEnabled(boolean isEnabled)
  {
    _bbAttributes.setBoolean("IsEnabled", isEnabled);
  }
}
