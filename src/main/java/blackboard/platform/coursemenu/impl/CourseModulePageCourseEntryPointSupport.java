/*
 * Decides whether the current request shows a course module page that is the course's entry point.
 * The module page id is read from the request and used to load the links that point at that page.
 * For each link whose referrer is a course menu entry, that entry is loaded and its entry-point
 * flag is checked. The first flagged entry gives true; otherwise the result is false.
 */
package blackboard.platform.coursemenu.impl;

import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.coursemenu.CourseEntryPointSupport;
import blackboard.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Used to indicate whether the current page is the entry point for a the course
 */
public class CourseModulePageCourseEntryPointSupport implements
    CourseEntryPointSupport
{

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseEntryPointSupport#isCourseEntryPoint(javax.servlet.http.HttpServletRequest, blackboard.data.navigation.NavigationItemControl, blackboard.platform.context.Context)
   */
  public boolean isCourseEntryPoint(HttpServletRequest request, NavigationItemControl nic, Context context) throws Exception
  {
    
    // Without this request parameter, or when it is empty, the method skips every lookup and
    // returns false.
    String cmpIdStr = request.getParameter("cmp_tab_id");
    if (StringUtil.notEmpty(cmpIdStr))
    {
      // The raw string is typed as a tab id so it can be matched against the links' referred-to
      // ids for module pages.
      Id cmpId = Id.generateId(Tab.DATA_TYPE, cmpIdStr);
   
      List<Link> linkList;
	linkList = LinkDbLoader.Default.getInstance().loadByReferredToIdAndType(cmpId,
	    Link.ReferredToType.MODULE_PAGE);
	if (linkList != null && !linkList.isEmpty())
	{
	  for (Link aLink : linkList)
	  {
	    // Both the referrer type and the referrer id's data type must name a course menu entry
	    // before that entry is loaded.
	    if (aLink.getReferrerType() == Link.ReferrerType.COURSE_TOC && aLink.getReferrerId().getDataType().equals(CourseToc.DATA_TYPE))
	    {
	      CourseToc toc = CourseTocDbLoader.Default.getInstance().loadById(aLink.getReferrerId());
	      if( toc.getIsEntryPoint() )
	      {
		// This line is reached only when the flag is true, so it always returns true. A false flag
		// keeps the loop going to the next link.
		return toc.getIsEntryPoint();
	      }
	    }
	  }
	}
    }

    // Reached when the parameter is missing, no links match, or none of the linked entries is
    // flagged as the entry point.
    return false;
  }

}
