/*
 * Decides whether the current request shows a course's entry page by resolving the context's
 * content id to its course menu entry and reading that entry's entry-point flag.
 */
package blackboard.platform.coursemenu.impl;

import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.coursemenu.CourseEntryPointSupport;

import javax.servlet.http.HttpServletRequest;

/**
 * Used to indicate whether the current page is the entry point for a the course
 */
public class ContentPageCourseEntryPointSupport implements CourseEntryPointSupport
{

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseEntryPointSupport#isCourseEntryPoint(javax.servlet.http.HttpServletRequest, blackboard.data.navigation.NavigationItemControl, blackboard.platform.context.Context)
   */
  public boolean isCourseEntryPoint(HttpServletRequest request, NavigationItemControl nic, Context context) throws Exception
  {
    // The result stays false when there is no content id, when the id is unset, or when no menu
    // entry is found for it.
    boolean isEntryPoint = false;
    Id contentId = context.getContentId();
    
    // An unset id is rejected before querying, so no database lookup runs for it.
    if (contentId != null && contentId.isSet()) {
      CourseToc courseToc = CourseTocDbLoader.Default.getInstance().loadByContentId(contentId);
      
      if (courseToc != null) {
        isEntryPoint = courseToc.getIsEntryPoint();
      }
      
    }

    return isEntryPoint;
  }

}
