package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface GradeManager
{

  /**
   * Retrieves the grade for the supplied gradable item and user.
   * 
   * @param gradableItemId
   * @param userId
   * @return blackboard.platform.gradebook2.GradeWithAttemptScore
   * @throws KeyNotFoundException
   * @throws BbSecurityException
   */
  GradeWithAttemptScore getGrade(Id gradableItemId, Id userId) throws KeyNotFoundException,
  BbSecurityException;

  /**
   * Retrieves a GradeDetail object including the list of attempts for the supplied gradable item and user.
   * This method returns a Grade Details object populated with attempts and all grade history
   * 
   * @param gradableItemId
   * @param userId
   * @return blackboard.platform.gradebook2.GradeDetail
   * @throws BbSecurityException
   */
  GradeDetail getGradeDetailWithAttemptsAndHistory(Id gradableItemId, Id userId) throws BbSecurityException;

  /**
   * Retrieves a GradeDetail object including the list of attempts for the supplied gradable item and user.
   * This will return with all grade history
   * 
   * @param gradableItemId
   * @param userId
   * @return blackboard.platform.gradebook2.GradeDetail
   * @throws BbSecurityException
   */
  @Deprecated
  GradeDetail getGradeDetail(Id gradableItemId, Id userId) throws BbSecurityException;

  /**
   * Retrieves a list of grades for a supplied
   * {@link blackboard.platform.gradebook2.GradableItem}.
   * 
   * @param gradableItemId
   * @param includeStartedAttempts - this populates just the lastSubmitDate,
   *          attemptCount, and submitStatus in the resulting GradeWithAttemptScore
   * @return List<blackboard.platform.gradebook2.GradeWithAttemptScore>
   */
  List<GradeWithAttemptScore> getGradesForItem(Id gradableItemId, boolean includeStartedAttempts);

  /**
   * Retrieves a list of grades for a supplied
   * {@link blackboard.platform.gradebook2.GradableItem}. Only grade changes or
   * attempt events that have occur after the supplied lastExportDate are
   * included.
   * 
   * @param gradableItemId
   * @param includeStartedAttempts
   * @param lastExportDate
   *          - after this date, grade changes and attempt events are included
   *          the export results.
   * @return List<blackboard.platform.gradebook2.GradeWithAttemptScore>
   */
  List<GradeWithAttemptScore> getGradesForItem(Id gradableItemId, boolean includeStartedAttempts, long lastExportDate);

  /**
   * Retrieves all of the students in the supplied course.
   * Each entry in the list represents a single Course User.
   * 
   * @param courseId
   *          the course for which to retrieve data
   * @return a list of course user information
   */
  List<CourseUserInformation> getStudentList(Id courseId);

  /**
   * Retrieves all of the students in the supplied course where the requesting
   * instructor is the Limited Grader or users that have no Limited Graders.
   * Each entry in the list represents a single Course User.
   * 
   * @param courseId
   *          the course for which to retrieve data
   * @return a list of course user information
   */
  List<CourseUserInformation> getStudentListByLimitedGrader(Id courseId);

  /**
   * Retrieves a GradeDetail object including the list of attempts for the
   * supplied attempt id.
   * 
   * @param attemptId
   * @return blackboard.platform.gradebook2.GradeDetail
   * @throws BbSecurityException
   */
  GradeDetail getGradeDetailForAttempt(Id attemptId) throws BbSecurityException;

  /**
   * Persists an updated exemption flag value.
   * 
   * @param gradebookItemId
   * @param userId
   * @param val
   * @throws BbSecurityException
   */
  @Transaction
  void updateExemption(Id gradebookItemId, Id userId, boolean val) throws BbSecurityException;

  /**
   * Persists an updated grade if the supplied score is less than the supplied
   * item's maximum allowed score, otherwise throws an
   * IllegalArgumentException.
   * 
   * @param score
   * @param grade
   * @param gradebookItemId
   * @param userId
   * @throws BbSecurityException
   */
  @Transaction
  void updateGrade(double score, String grade, Id gradebookItemId, Id userId) throws BbSecurityException;

  /**
   * Deletes grades from gradebook based on supplied constraints.
   * 
   * @param deleteHistory
   * @param courseId
   * @param modifierId
   * @throws BbSecurityException
   */
  @Transaction
  void clearAll(boolean deleteHistory, Id courseId, Id modifierId) throws BbSecurityException;

  /**
   * Deletes selected grades from gradebook based on supplied constraints.
   * 
   * @param selectedBybAssignmentIds
   * @param deleteHistory
   * @param courseId
   * @param modifierId
   * @throws BbSecurityException
   */
  @Transaction
  void clearSelected(Collection<Id> selectedBybAssignmentIds, boolean deleteHistory, Id courseId, Id modifierId)
  throws BbSecurityException;

  /**
   * Retrieves a collection of override info for all students that have changed since supplied timestamp.
   * 
   * @param gradableItemId
   * @param courseId
   * @param sinceTime
   */
  Collection<GradeDTO> getStudentChanges(Id gradableItemId, Id courseId, long sinceTime);

  /**
   * Persist override score and comments.
   * 
   * @param gradeDetail
   * @param notifyStudent
   * @return the new value of DateModified from the database.
   * @throws BbSecurityException
   */
  @Transaction
  long updateOverride(GradeDetail gradeDetail, boolean logAttempt, boolean anonymousGrading, boolean notifyStudent)
  throws BbSecurityException;

  /**
   * Persist override comments as well as the for student comments on the
   * in-progress attempt.
   * 
   * @param gradeDetail
   * @param notifyStudent
   *          whether or not to notify the student regarding an effective change in comments,
   *          or if it was the first creation of the override, if there is content.
   * @throws BbSecurityException
   */
  @Transaction
  void updateOverrideComments(GradeDetail gradeDetail, boolean overrideGraded, boolean notifyStudent)
  throws BbSecurityException;

  /**
   * Persists an override grade if the supplied score is less than the supplied
   * item's maximum allowed score, otherwise throws an
   * IllegalArgumentException.
   * 
   * @param gradebookItemId
   * @param userId
   * @param score
   * @param grade
   * @return Id of the gradebook_main entry, if an override was added.
   * @throws BbSecurityException
   */
  @Transaction
  Id updateOverride(Id gradebookItemId, Id userId, double score, String grade)
  throws BbSecurityException;

  /**
   * Persists an override grade if the supplied score is less than the supplied
   * item's maximum allowed score, otherwise throws an
   * IllegalArgumentException.
   * 
   * @param gradebookItemId
   * @param userId
   * @param score
   * @param grade
   * @param instructorComment
   * @param anonFlag
   * @return Id of the gradebook_main entry, if an override was added.
   * @throws BbSecurityException
   */
  @Transaction
  Id updateOverride(Id gradebookItemId, Id userId, double score, String grade, FormattedText instructorComment,
                    boolean anonFlag)
  throws BbSecurityException;

  /**
   * Persists an override grade if the supplied score is less than the supplied
   * item's maximum allowed score, otherwise throws an
   * IllegalArgumentException.
   * 
   * @param gradebookItemId
   * @param userId
   * @param score
   * @param grade
   * @param instructorComment
   * @param forStudentComment
   * @return Id of the gradebook_main entry, if an override was added.
   * @throws BbSecurityException
   */
  @Transaction
  Id updateOverride(Id gradebookItemId, Id userId, double score, String grade, FormattedText instructorComment, FormattedText forStudentComment)
  throws BbSecurityException;

  /**
   * Get the ID of the grade or create the grade if it doesn't exist.
   * @param gradableItemId
   * @param userId
   */
  Id getOrCreateGradeId(Id gradableItemId, Id userId);

  /**
   * Update the grade from the gradeDetail object. Only the score may be updated.
   * @param gradeDetail new grade information
   * @param force force the update even if the grade is locked
   */
  @Transaction
  void updateGrade(GradeDetail gradeDetail, boolean force, Id modifierId) throws BbSecurityException;

  /**
   * Get the instructor and for student comments for the given user for the given item.
   * @param gradeItemId
   * @param userId
   */
  Map<String,FormattedText> getComments(Id gradeItemId, Id userId) throws BbSecurityException;

  /**
   * Update the instructor and for student comments for the given user on the given item.
   * @param gradeItemId
   * @param userId
   * @param instructorComment
   * @param forStudentComment
   * @param notify whether or not to notify the student regarding an effective change in comments,
   * or if it was the first creation of the general comments, if there is content.
   */
  long setComments(final Id gradeItemId, final Id userId, FormattedText instructorComment,
                   FormattedText forStudentComment, final boolean createAttempt, final boolean notify)
  throws BbSecurityException;

  /**
   * Keyed by course and user rather than by gradable item, unlike getGrade. Like the other secured
   * reads, it declares BbSecurityException.
   */
  GradeWithAttemptScore getCourseGrade(Id courseId, Id userId) throws BbSecurityException;

  /**
   * Manually refreshes the calculated grades for a Gradebook.
   * 
   * @param courseId
   */
  @Transaction
  boolean refreshCalculatedGrades(Id courseId, Id modifierId);

  /**
   * Manually refreshes all calculated grades for a Gradebook.
   * 
   * @param courseId
   */
  @Transaction
  boolean refreshCalculatedGrades(Id courseId);
  
  /**
   * Adds all members of an existing course/org group to an attendance column's attendee list.
   * 
   * @param gradebookItemId
   * @param groupId
   */
  @Transaction
  void addAllAsAttendee(Id gradebookItemId, Id groupId);
  
  /**
   * Adds all members of an existing course/org group to an attendance column's attendee list.
   * 
   * @param groupName
   * @param gradebookItemId
   */
  @Transaction
  void addAllAsAttendee(String groupName, Id gradebookItemId);
  
  /**
   * Adds members of existing course/org groups to the attendee list for an attendance gradebook item.
   *   If an attendee entry already exists for some user, this user's entry is not modified. Otherwise,
   *   the new entry is set to not attended.
   *   If a user isn't in the gradebook item's attendee list but isn't in any of the group IDs specified,
   *   this user's entry is deleted.
   *   If there are no group IDs specified, all users are cleared from the attendee list.
   *   
   * @param gradebookItemId
   * @param groupIds
   */
  @Transaction
  void syncAttendanceWithGroups(Id gradebookItemId, Collection<Id> groupIds);
  
  /**
   * Adds members of an existing course/org group to the attendee list for an attendance gradebook item.
   *   If an attendee entry already exists for some user, this user's entry is not modified. Otherwise,
   *   the new entry is set to not attended.
   *   If a user isn't in the gradebook item's attendee list but isn't in the group ID specified, 
   *   this user's entry is deleted.
   *   
   * @param gradebookItemId
   * @param groupId
   */
  @Transaction
  void syncAttendanceWithGroup(Id gradebookItemId, Id groupId);
  
  /**
   * Adds members of an existing course/org group to the attendee list for an attendance gradebook item.
   *   If an attendee entry already exists for some user, this user's entry is not modified. Otherwise,
   *   the new entry is set to not attended.
   *   If a user isn't in the gradebook item's attendee list but isn't in the group specified, 
   *   this user's entry is deleted.
   *   
   * @param groupName
   * @param gradebookItemId
   */
  @Transaction
  void syncAttendanceWithGroup(String groupName, Id gradebookItemId);
}
