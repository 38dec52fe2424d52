/*
 * Deletes a course's Grade Center data by running delete procedures for gradebook settings,
 * gradable items, grading schemas and gradebook types. It then removes the course's custom views
 * and calls the stored procedure pop_gradebook_stuff with the course id. Each step runs through
 * the inherited persistence manager in the fixed order shown. A checked PersistenceException from
 * any step skips the remaining steps and is rethrown unchecked.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradebookCustomViewDAO;
import blackboard.platform.gradebook2.impl.GradebookSettingsDAO;
import blackboard.platform.gradebook2.impl.GradebookTypeDAO;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;
import blackboard.platform.security.impl.SimpleProcedureQuery;

/**
 * Recycles Grade Center.
 *
 */
public class GradeCenterRecycleHandler extends AbstractRecycleHandler
{
  /**
   * Binds the course id to the stored procedure's p_crsmain_pk1 input parameter; built once and
   * reused by every call.
   */
  private static final DbMapping COURSE_ID_MAPPING = new DbIdMapping("courseId", Course.DATA_TYPE, "p_crsmain_pk1", 
      DbMapping.Use.NONE, DbMapping.Use.NONE, false);
  
  public GradeCenterRecycleHandler(Course course)
  {
    super(course);
  }

  public void execute()
  {
    try
    {
      Id courseId = _course.getId();
      // Each delete query is built from a DAO's mapping and given the same parameter name,
      // courseId, so every delete in this sequence is bound to this one course.
      DeleteProcedureQuery dpq = new DeleteProcedureQuery(GradebookSettingsDAO.get().getMap());
      dpq.addParameter("courseId", courseId);
      _persistenceManager.runDbQuery(dpq);

      dpq = new DeleteProcedureQuery(GradableItemDAO.get().getMap());
      dpq.addParameter("courseId", courseId);
      _persistenceManager.runDbQuery(dpq);

      dpq = new DeleteProcedureQuery(GradingSchemaDAO.get().getMap());
      dpq.addParameter("courseId", courseId);
      _persistenceManager.runDbQuery(dpq);

      dpq = new DeleteProcedureQuery(GradebookTypeDAO.get().getMap());
      dpq.addParameter("courseId", courseId);
      _persistenceManager.runDbQuery(dpq);

      GradebookCustomViewDAO.get().deleteByCourseId(courseId);

      // Unlike the delete queries above, this procedure gets the course id through
      // COURSE_ID_MAPPING rather than a parameter name.
      SimpleProcedureQuery spq = new SimpleProcedureQuery("pop_gradebook_stuff");
      spq.addInputParameter(COURSE_ID_MAPPING, courseId);
      _persistenceManager.runDbQuery(spq);
    }
    catch(PersistenceException e)
    {
      // execute() declares no checked exceptions, so the failure is wrapped; RecyclerImpl then
      // reports it with its generic error message.
      throw new PersistenceRuntimeException(e);
    }
  }
}
