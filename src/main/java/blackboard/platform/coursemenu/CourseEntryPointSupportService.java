package blackboard.platform.coursemenu;

import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

//This service has been created to call the interface CourseEntryPointSupport method
//isCourseEntryPoint to check if the corresponding learning unit toc belongs to the application.
public class CourseEntryPointSupportService
{

  /**
   *This method returns true if corresponding learning unit toc of the application is the
   *Entry Point of the course.
   * @param request
   * @param navigationItemControl nic
   * @return boolean
   */
  public boolean isCourseEntryPoint(HttpServletRequest request, NavigationItemControl nic)
  {
    // Any failure leaves this false, so errors read as "not an entry point" rather than
    // propagating.
    boolean isEntryPoint = false;
    Context ctx = ContextManagerFactory.getInstance().getContext();

    //check if corresponding toc of resource type of toc id has set as the Entry Point
    String tocId = RequestUtil.getStringParameter(request, "toc_id", null);
    try
    {
      if (StringUtil.notEmpty(tocId))
      {
        // A toc_id in the request decides the answer alone; extensions are consulted only when it
        // is absent or loads nothing.
        CourseToc toc = CourseTocDbLoader.Default.getInstance().loadById(Id.generateId(CourseToc.DATA_TYPE, tocId));
        if (null != toc)
        {
          isEntryPoint = toc.getIsEntryPoint();
          return isEntryPoint;
        }
      }

      //check for extension points using nic and understand if the requested super type of nic has set as the entry point
      Collection<CourseEntryPointSupport> epSupports = ExtensionRegistryFactory.getInstance().getExtensions(CourseEntryPointSupport.EXTENSION_POINT);
      // The first extension that claims the entry point wins; later ones are not called.
      for (CourseEntryPointSupport epSupport : epSupports)
      {
        isEntryPoint = epSupport.isCourseEntryPoint(request, nic, ctx);
        if (isEntryPoint)
        {
          break;
        }
      }
    }
    catch (KeyNotFoundException knfe)
    {
      LogServiceFactory.getInstance().logDebug("Exception occured", knfe);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Exception occured", e);
    }
    return isEntryPoint;
  }

}
