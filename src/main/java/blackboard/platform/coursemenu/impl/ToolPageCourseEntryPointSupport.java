/*
 * Decides whether a tool page's navigation item is marked as an entry point of the current course.
 * isCourseEntryPoint first filters the item with isToolPageEntryType. It then loads the
 * COURSE_ENTRY item of the same application and checks the course menu entries in the context's
 * course that carry that item's internal handle.
 */
package blackboard.platform.coursemenu.impl;

import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.coursemenu.CourseEntryPointSupport;
import blackboard.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ToolPageCourseEntryPointSupport implements CourseEntryPointSupport {
  @Override
  public boolean isCourseEntryPoint(HttpServletRequest request, NavigationItemControl nic, Context context) throws Exception
  {
    boolean isEntryPoint = false;
    // A null control or an item that fails the type filter returns false without touching the
    // database.
    if(null != nic && isToolPageEntryType(nic.getNavigationItem()))
    {
      NavigationItemDbLoader navItemLoader = NavigationItemDbLoader.Default.getInstance();
      // Even when the given item is a CP_ENTRY, the lookup below uses the handle of its
      // application's COURSE_ENTRY item.
      NavigationItem navItem = navItemLoader.loadByApplicationAndComponentType(
                               nic.getNavigationItem().getApplication(), NavigationItem.ComponentType.COURSE_ENTRY
                               );
      List<CourseToc> tocList = CourseTocDbLoader.Default.getInstance().loadByCourseIdAndInternalHandle(context.getCourseId(), 
                                                                                                        navItem.getInternalHandle());
      if(null != tocList){
        for(CourseToc toc : tocList){
          // Returns true at the first entry flagged as an entry point; if none is flagged, or the
          // list is null, the result stays false.
          if(toc.getIsEntryPoint()){
            return toc.getIsEntryPoint();
          }
        }
      }
    }
    return isEntryPoint;
  }
  
  private boolean isToolPageEntryType(NavigationItem ni)
  {
      boolean isEntryType = false;
      if (null != ni)
      {
          // Only non-SYSTEM items of component type COURSE_ENTRY or CP_ENTRY pass; for example, a
          // SYSTEM COURSE_ENTRY item yields false.
          isEntryType = !ni.getNavigationType().equals(NavigationItem.NavigationType.SYSTEM)
              && (ni.getComponentType().equals(NavigationItem.ComponentType.COURSE_ENTRY) || ni.getComponentType()
                      .equals(NavigationItem.ComponentType.CP_ENTRY));

          // Content area items are then excluded by their application string, while items with an
          // empty application still pass.
          isEntryType = isEntryType
              && (StringUtil.isEmpty(ni.getApplication()) || 
                 !CourseNavigationApplicationType.CONTENT_AREA.getApplicationString().equals(ni.getApplication()));
      }
      return isEntryType;
  }
}
