/*
 * Replaces the whole set of students assigned to a limited grader: it deletes the grader's
 * existing rows, then inserts the given list. Both steps use one lazily created DAO held in a
 * static field.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.LimitedGraderStudentManager;

import java.util.List;

public class LimitedGraderStudentManagerImpl implements LimitedGraderStudentManager
{
  private static LimitedGraderStudentDAO _limitedGraderStudentDAO;

  @Override
  @Transaction
  public void updateStudentsForGrader(Id graderCourseUserId, List<Id> studentCourseUserIds)
  {
    // To update, first delete all students associated with this grader
    getLimitedGraderStudentDAO().deleteByGraderUserId(graderCourseUserId);
    // The inserts run after the delete, so the list must hold every student the grader should
    // keep, not only the new ones.
    getLimitedGraderStudentDAO().addStudentsForGrader(graderCourseUserId, studentCourseUserIds);
  }
  
  private static LimitedGraderStudentDAO getLimitedGraderStudentDAO()
  {
    if(null == _limitedGraderStudentDAO)
    {
      _limitedGraderStudentDAO = LimitedGraderStudentDAO.get();
    }
    
    return _limitedGraderStudentDAO;
  }
}
