/*
 * Declares the gradebook's operations on attempts: creating, reading, grading, ignoring and
 * removing them. The methods that write are marked Transaction. The getters are not.
 */
package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Creates, grades and removes the attempts of gradebook columns.
 */
public interface AttemptManager
{
  /**
   * Which attempts of a column to select; the attempt column of gradebook_grade that each one
   * reads is chosen by the DAO.
   */
  public enum AttemptSelectionOption
  {
    /**
     * getAttemptIds takes one of these together with a start and an end date.
     */
    LASTATTEMPT, FIRSTATTEMPT, HIGHESTATTEMPT, LOWESTATTEMPT, ALLATTEMPTS, BYDATE
  }

  /**
   * Takes the change as a float, while setAttemptGrade takes a double grade.
   */
  @Transaction
  public void adjustAttemptGrade(Id attemptId, float delta, String eventKey, boolean notifyUser);

  @Transaction
  public AttemptDetail createAttempt(Id gradableItemId, Id courseMembershipId);

  @Transaction
  public void deleteAllNeedsGradingStagedAttempts(Id gradableItemId, Id graderUserId);

  public AttemptDetail getAttempt(Id attemptId);

  public List<AttemptInfo> getAttemptInfos(Id gradableItemId, AttemptStatus status);

  public List<AttemptDetail> getAttempts(Id gradableItemId, Id courseMembershipId);

  /**
   * This is the only getter that declares BbSecurityException, so callers must handle it.
   */
  public List<Id> getAttemptIds(Id itemId, AttemptSelectionOption type, Calendar startDate, Calendar endDate) throws BbSecurityException;

  /**
   * Returns AttemptDTOs, whose group attempt, group id and group name are left null unless their
   * setters are called.
   */
  public List<AttemptDTO> getAttemptsByStatusItemIdAndUserId(AttemptStatus status, Id itemId, Id userId, Id courseId);

  /**
   * Unlike the other lookups, it takes the item and grade detail objects rather than ids.
   */
  public Id getGradeAttemptId(GradableItem item, GradeDetail detail);

  /**
   * Declares BbSecurityException, as do getAttemptIds and every updateAttemptGrade overload.
   */
  @Transaction
  public void removeAttempt(Id attemptId) throws BbSecurityException;

  @Transaction
  public void setAttemptGrade(Id attemptId, double grade, String eventKey, boolean notifyUser);

  @Transaction
  public void setAttemptToNeedsGrading(Id attemptId, String eventKey, boolean notifyUser);

  @Transaction
  public void setAttemptIgnored(Id courseId, Id attemptId, boolean isIgnored);

  /**
   * The five overloads differ in how the grade arrives. One takes a whole AttemptDetail, and one
   * takes a score with text. Two add comments, either with a flag for students or as a second
   * FormattedText. The last takes an HttpServletRequest with flags saying which parts changed. All
   * return a long.
   */
  @Transaction
  public long updateAttemptGrade(AttemptDetail newAttempt, Id courseUserId, Id gradableItemId) throws BbSecurityException;

  @Transaction
  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput) throws BbSecurityException;

  @Transaction
  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput, FormattedText comments, boolean isCommentsForStudent) throws BbSecurityException;

  @Transaction
  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput, FormattedText comments, FormattedText forStudentComments) throws BbSecurityException;

  @Transaction
  public long updateAttemptGrade(AttemptDetail attempt, Id courseUserId, Id itemId, HttpServletRequest request, boolean exemptChanged, boolean notesChanged, boolean commentsChanged) throws BbSecurityException;
}

