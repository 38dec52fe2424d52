/*
 * Declares the grading operations for collaboration objects: whether a grading result may be
 * viewed, writing, reverting and clearing a course user's grade, and reading the attempt or a
 * combined CollabGradeData view. The four methods that change grades are marked @Transaction.
 * CollabGradeManagerFactory wraps its implementation through TransactionInterfaceFactory against
 * this interface.
 */
package blackboard.platform.collab;

import blackboard.base.FormattedText;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.rubric.GradedRubricRequest;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;

public interface CollabGradeManager
{
  /**
   * Returns whether the current user can view the grading result.
   *
   * @return true if user can view the attempt, false otherwise
   */
  boolean canViewGradingResult(CollabObject object, Id courseUserId, boolean isUserSubmitted);

  /**
   * Takes the grade together with student comments, instructor notes, a grading date and a rubric
   * request, and can throw BbSecurityException.
   */
  @Transaction
  AttemptDetail gradeAndLogGradeChange(CollabObject collabObject, Id courseUserId, Id userId, float grade,
      FormattedText studentComments, FormattedText instructorNotes, Calendar gradingDate, GradedRubricRequest rubricRequest)
      throws BbSecurityException, PersistenceException;

  @Transaction
  AttemptDetail grade(CollabObject collabObject, Id courseUserId, Id userId, float grade)
      throws BbSecurityException, PersistenceException;

  @Transaction
  AttemptDetail revertGrade(CollabObject collabObject, Id courseUserId) throws PersistenceException;

  @Transaction
  AttemptDetail clearGrade(CollabObject collabObject, Id courseUserId, Id userId) throws PersistenceException;

  AttemptDetail getAttempt(CollabObject collabObject, Id courseUserId, Id groupId) throws PersistenceException;

  /**
   * The three getGradeData overloads differ in whether a GradableItem is passed in and whether the
   * user name and collab attempt id are given.
   */
  CollabGradeData getGradeData(CollabObject collabObject, Id courseUserId, String courseUserName,
      Id collabAttemptId, boolean useGroup) throws PersistenceException;

  CollabGradeData getGradeData(CollabObject collabObject, GradableItem gradableItem, Id courseUserId,
      String courseUserName, Id collabAttemptId, boolean useGroup) throws PersistenceException;
  
  CollabGradeData getGradeData(CollabObject collabObject, GradableItem gradableItem, Id courseUserId,
       boolean useGroup) throws PersistenceException;

}
