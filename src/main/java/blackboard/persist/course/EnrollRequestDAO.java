/*
 * Data access for EnrollRequest rows, keyed by the pair of course id and user id; one method loads
 * the matching request and one deletes the matching rows.
 */
package blackboard.persist.course;

import blackboard.data.course.EnrollRequest;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;

public class EnrollRequestDAO extends SimpleDAO<EnrollRequest>
{
  public EnrollRequestDAO()
  {
    super(EnrollRequest.class);
    getDAOSupport().setPermissionTarget("EnrollRequest");
  }

  public EnrollRequest loadByCourseIdUserId(Id courseId, Id userId)
    throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "ENROLL_REQUEST");
    q.getCriteria().add(q.getCriteria().equal("courseId", courseId));
    q.getCriteria().add(q.getCriteria().equal("userId", userId));
    try {
      return (EnrollRequest)getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e) {
      // A missing row gives null rather than an exception, so callers must null-check.
      return null;
    }
  }

  public void deleteByCourseIdUserId(Id courseId, Id userId)
    throws PersistenceRuntimeException
  {
    // Both criteria are added to one query, so only rows matching course and user together are
    // removed.
    DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
    q.getCriteria().add(q.getCriteria().equal("courseId", courseId));
    q.getCriteria().add(q.getCriteria().equal("userId", userId));
    getDAOSupport().delete(q);
  }
}
