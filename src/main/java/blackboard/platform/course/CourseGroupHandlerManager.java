/*
 * Loads the course group lifecycle handlers and single-grade handlers from the extension registry,
 * and indexes the grade handlers by the tool handle each reports. Each get() call builds a new
 * instance, so the registry is queried and the index rebuilt every time. After that, the getters
 * only return what the constructor loaded.
 */
package blackboard.platform.course;

import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class CourseGroupHandlerManager
{
  private final Collection<CourseGroupLifecycleHandler> _lifecycleHandlers;
  private final Collection<CourseGroupToolSingleGradeHandler> _gradeHandlers;
  private final Map<String, CourseGroupToolSingleGradeHandler> _gradeHandlersByTool;

  /**
   * Get a new instance of this class
   * @return this manager
   */
  public static CourseGroupHandlerManager get()
  {
    return new CourseGroupHandlerManager();
  }

  @SuppressWarnings("unchecked")
  private CourseGroupHandlerManager()
  {
    _lifecycleHandlers = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.courseGroupLifecycleHandler");
    _gradeHandlers = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.courseGroupToolSingleGradeHandler");

    _gradeHandlersByTool = new HashMap<String, CourseGroupToolSingleGradeHandler>();
    
    for(CourseGroupToolSingleGradeHandler eventHandler : _gradeHandlers)
    {
      String toolHandle = eventHandler.getToolHandle();
      // If a handle is already mapped, two registered grade handlers claim the same tool, so
      // construction fails instead of letting one replace the other; a lookup by handle therefore
      // has one answer.
      if (_gradeHandlersByTool.get(toolHandle) == null)
      {
        _gradeHandlersByTool.put(toolHandle, eventHandler);
      }
      else
      {
        throw new RuntimeBbServiceException("Multiple CourseGroupToolGradeHandler are registered for the handle " + toolHandle);
      }
    }
  }

  /**
   * Get the lifecycle handlers.
   * @return
   */
  public Collection<CourseGroupLifecycleHandler> getLifecycleHandlers()
  {
    return _lifecycleHandlers;
  }

  /**
   * Get the grade handlers.
   * @return
   */
  public Collection<CourseGroupToolSingleGradeHandler> getGradeHandlers()
  {
    return _gradeHandlers;
  }

  /**
   * Get the grade handler for the provided tool handle.
   * @return
   */
  public CourseGroupToolSingleGradeHandler getGradeHandler(String toolHandle)
  {
    // Returns null for a handle that no registered grade handler reported.
    return _gradeHandlersByTool.get(toolHandle);
  }
}
