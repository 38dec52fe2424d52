/*
 * Stores one course's settings for one application in the BbObject attribute map, under the keys
 * "CourseId", "Application", "Label", "AllowObservers", "AllowGuests", "IsEnabled" and
 * "IsVisible". The constructor seeds each key, and every accessor reads or writes that same key. A
 * key renamed in one place but not the others would leave that accessor working on a different
 * attribute. CourseToolSettings holds this object as the course row that overrides inherited
 * settings for an application.
 */
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The settings of an application (tool) in one course: whether it is enabled and visible there,
 * whether guests and observers may use it, and its label in the course.
 */
public class CourseNavigationApplication extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseNavigationApplication.class);

  /**
   * A new row allows observers and guests and is enabled and visible, but has no course,
   * application or label yet.
   */
  public CourseNavigationApplication()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setString("Application", null);
    _bbAttributes.setString("Label", null);
    _bbAttributes.setBoolean("AllowObservers", true);
    _bbAttributes.setBoolean("AllowGuests", true);
    _bbAttributes.setBoolean("IsEnabled", true);
    _bbAttributes.setBoolean("IsVisible", true);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("CourseId", courseId);
  }

  public String getApplication()
  {
    return _bbAttributes.getSafeString("Application");
  }

  public void setApplication(String application)
  {
    _bbAttributes.setString("Application", application);
  }

  /**
   * Reads the same "Label" attribute that setLabel writes, despite the differing names.
   */
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  public void setLabel(String label)
  {
    _bbAttributes.setString("Label", label);
  }

  public boolean getAllowObservers()
  {
    return _bbAttributes.getSafeBoolean("AllowObservers");
  }

  public void setAllowObservers(boolean allowObservers)
  {
    _bbAttributes.setBoolean("AllowObservers", allowObservers);
  }

  public boolean getAllowGuests()
  {
    return _bbAttributes.getSafeBoolean("AllowGuests");
  }

  public void setAllowGuests(boolean allowGuests)
  {
    _bbAttributes.setBoolean("AllowGuests", allowGuests);
  }

  public boolean getIsEnabled()
  {
    return _bbAttributes.getSafeBoolean("IsEnabled");
  }

  public void setIsEnabled(boolean isEnabled)
  {
    _bbAttributes.setBoolean("IsEnabled", isEnabled);
  }

  /**
   * CourseToolSettings.isVisible reports this flag whenever it holds a course row for the
   * application.
   */
  public boolean getIsVisible()
  {
    return _bbAttributes.getSafeBoolean("IsVisible");
  }

  public void setIsVisible(boolean isVisible)
  {
    _bbAttributes.setBoolean("IsVisible", isVisible);
  }
}
