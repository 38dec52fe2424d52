/*
 * Removes every announcement row of the course by running the announcement map's delete procedure
 * with the course Id; no files are moved.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.announcement.impl.AnnouncementDbMap;
import blackboard.persist.impl.DeleteProcedureQuery;

public class AnnouncementRecycleHandler extends AbstractRecycleHandler
{
  /**
   * Constructor.
   * 
   * @param course
   */
  public AnnouncementRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  public void execute()
  {
    try
    {
      final DeleteProcedureQuery query = new DeleteProcedureQuery(AnnouncementDbMap.MAP);
      query.addParameter("CourseId", _course.getId());
      _persistenceManager.runDbQuery(query);
    }
    catch (PersistenceException e)
    {
      // This execute declares no checked exceptions, so persistence failures are rethrown
      // unchecked.
      throw new PersistenceRuntimeException(e);
    }
  }
}
