package blackboard.data.navigation;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.plugin.ContentHandler;

/**
 * The settings of a tool in one course: the settings inherited from the hierarchy, overridden by
 * the course's own row (a CourseNavigationApplication for an application, a CourseContentHandler
 * for a content handler) where the inherited setting is not locked.
 */
public class CourseToolSettings extends ToolSettings
{
  private final Id _courseId;
  private final CourseNavigationApplication _courseApplication;
  private final CourseContentHandler _courseContentHandler;

  public CourseToolSettings(Id courseId, NavigationApplication application, CourseNavigationApplication courseApplication,
                            SettingsAttribute toolSetting, SettingsAttribute guestSetting,
                            SettingsAttribute observerSetting)
  {
    super(application, Type.Course, toolSetting, guestSetting, observerSetting);
    _courseId = courseId;
    _courseApplication = courseApplication;
    _courseContentHandler = null;
  }

  public CourseToolSettings(Course course, ContentHandler contentHandler, CourseContentHandler courseContentHandler,
                            SettingsAttribute enabled)
  {
    super(contentHandler, enabled);
    _courseId = course.getId();
    _courseApplication = null;
    _courseContentHandler = courseContentHandler;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public CourseNavigationApplication getCourseApplication()
  {
    return _courseApplication;
  }

  /**
   * @return the id of the course's row for the application, or null for a content handler or when
   *         there is no row
   */
  public Id getCourseApplicationId()
  {
    return (null == _courseApplication) ? null : _courseApplication.getId();
  }

  public CourseContentHandler getCourseContentHandler()
  {
    return _courseContentHandler;
  }

  /**
   * @return whether the tool is shown to students, observers and guests in the course; content
   *         handlers are always shown
   */
  public boolean isVisible()
  {
    return (null == _courseApplication) || _courseApplication.getIsVisible();
  }

  /**
   * Turns a course level on/off flag into a setting.
   */
  public static SettingsAttribute translate(boolean available)
  {
    return new CourseSettingsAttribute(available ? Availability.DefaultOn : Availability.DefaultOff, null);
  }

  /**
   * Kinds of tools a course has settings for.
   */
  public enum CourseToolType
  {
    Application, ContentHandler
  }

  /**
   * A setting read at course level, where a tool is on only when it is (default or locked) on;
   * DefaultOff means off in the course.
   */
  public static class CourseSettingsAttribute extends SettingsAttribute
  {
    public CourseSettingsAttribute(Availability availability, Id nodeId)
    {
      super(availability, nodeId);
    }

    public CourseSettingsAttribute(SettingsAttribute setting)
    {
      super(setting.getAvailability(), setting.getNodeId());
    }

    @Override
    public boolean isAvailable()
    {
      return Availability.DefaultOn == _availability || Availability.LockedOn == _availability;
    }
  }
}
