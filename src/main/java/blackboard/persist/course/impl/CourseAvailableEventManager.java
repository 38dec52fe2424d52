/*
 * Forwards a course availability change to each handler registered under the
 * courseAvailableEventHandler extension point, passing both the new and the previous course, in
 * the order the registry returns them.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * Manages course status changes
 * 
 */
public class CourseAvailableEventManager
{
  public static void registerCourseAvailable(Course course, Course oldCourse)
  {
    for (CourseAvailableEventHandler handler : getHandlers())
    {
      handler.courseAvailabilityUpdated(course, oldCourse);
    }
  }

  private static Collection<CourseAvailableEventHandler> getHandlers()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.courseAvailableEventHandler");
  }

}
