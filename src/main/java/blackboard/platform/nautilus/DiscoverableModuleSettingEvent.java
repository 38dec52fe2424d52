/*
 * Holds the settings data for one notification event: its localized name, the tool it belongs to,
 * and the roles it applies to. The name and tool type have setters. The role set's getter returns
 * the same set reference passed to the constructor, so changes the caller makes to that set show
 * through here.
 */
package blackboard.platform.nautilus;

import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;

import java.util.Set;

/**
 * Closure which is a storehouse for a Nautilus event's corresponding 
 * localization & tool visibility.
 */
public class DiscoverableModuleSettingEvent
{
  private String _localizedEventName;
  private CourseNavigationApplicationType _parentToolType;
  private Set<CourseMembership.Role> _applicableRoles;
  
  public DiscoverableModuleSettingEvent(String eventName, CourseNavigationApplicationType parentToolType,
      Set<CourseMembership.Role> applicableRoles)
  {
    _localizedEventName = eventName;
    _parentToolType = parentToolType;
    _applicableRoles = applicableRoles;
  }

  public String getLocalizedEventName()
  {
    return _localizedEventName;
  }
  
  public void setLocalizedEventName(String eventName)
  {
    _localizedEventName = eventName;
  }

  public CourseNavigationApplicationType getParentToolType()
  {
    return _parentToolType;
  }

  public void setParentToolType(CourseNavigationApplicationType toolType)
  {
    _parentToolType = toolType;
  }
  
  public Set<CourseMembership.Role> getApplicableRoles()
  {
    return _applicableRoles;
  }
}
