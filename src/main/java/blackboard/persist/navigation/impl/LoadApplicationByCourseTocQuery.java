/*
 * Builds a join query for the navigation application of a course TOC entry: it takes the course
 * applications for the TOC's course and joins them to their application and to the navigation item
 * carrying the TOC's internal handle.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.impl.SimpleJoinQuery;

public class LoadApplicationByCourseTocQuery extends SimpleJoinQuery
{
  public LoadApplicationByCourseTocQuery(CourseToc toc)
  {
    super(CourseNavigationApplicationDbMap.MAP, "ca");

    addJoin(JoinType.Inner, NavigationApplicationDbMap.MAP, "na", "Application", "Application", true);

    SimpleJoinQuery.Join niJoin = addJoin(JoinType.Inner, NavigationItemDbMap.MAP, "ni", "Application", "Application", false);
    niJoin.getCriteria().add(niJoin.getCriteria().equal("InternalHandle", toc.getInternalHandle()));

    getCriteria().add(getCriteria().equal("CourseId", toc.getCourseId()));
  }
}
