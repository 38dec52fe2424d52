package blackboard.platform.coursemenu;

import blackboard.data.navigation.NavigationItemControl;
import blackboard.platform.context.Context;

import javax.servlet.http.HttpServletRequest;

//Interface to check if the content area, module page associated with entry point are owned by the extension.
/**
 * Interface to verify if the corresponding learning unit toc belongs to application.
 *
 *
 */
public interface CourseEntryPointSupport
{
  /**
   * Extension point to declare the entity
   *  <ul>
   *    <li>Attribute: id --  a unique identifier for the entity</li>
   *    <li>Attribute: class --  the java class to be loaded and instantiated by the extension framework </li>
   *  </ul>
   */
  public static final String EXTENSION_POINT = "blackboard.platform.courseEntryPointSupport";

  /**
   * This method is called to check if learning unit toc belongs to the application.
   * @param request
   * @param navigationItemControl nic
   * @param context
   * @return boolean
   * @throws Exception
   */
  public boolean isCourseEntryPoint(HttpServletRequest request, NavigationItemControl navigationItemControl, Context context)
  throws Exception;
}
