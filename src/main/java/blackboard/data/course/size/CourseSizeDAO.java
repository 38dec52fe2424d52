/*
 * Singleton data-access object for CourseSize rows, visible only inside this package, so outside
 * callers reach it through CourseSizeManager. loadByCourseId builds a select with one equality
 * criterion on the course foreign key, and search runs the query that CourseSizeSearch builds
 * through the same loading support.
 */
package blackboard.data.course.size;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.util.List;

class CourseSizeDAO extends SimpleDAO<CourseSize>
{
  private static final CourseSizeDAO INSTANCE = new CourseSizeDAO();

  public static final CourseSizeDAO getInstance()
  {
    return INSTANCE;
  }

  private CourseSizeDAO()
  {
    super(CourseSize.class);
  }

  public CourseSize loadByCourseId(Id courseId) throws KeyNotFoundException
  {
    SelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = query.getCriteria();
    c.add(c.equal(CourseSizeDef.COURSE_MAIN_PK1, courseId));
    List<CourseSize> result = getDAOSupport().loadList(query);

    // An empty result throws KeyNotFoundException, which setCourseSizes catches to create a new
    // record; when several rows match, only the first is returned.
    if (result.isEmpty())
    {
      throw new KeyNotFoundException("No course size info was found for course ID " + courseId.toExternalString());
    }
    return result.get(0);
  }

  /**
   * Perform a search of course size(s). Note that courses with a null or "SYSTEM" course ID will NOT be returned by this method.
   */
  public List<CourseSize> search(CourseSizeSearch search)
  {
    // The SYSTEM exclusion comes from the where clause that CourseSizeSearch generates, not from
    // this method.
    return getDAOSupport().loadList(search.getQuery());
  }

}
