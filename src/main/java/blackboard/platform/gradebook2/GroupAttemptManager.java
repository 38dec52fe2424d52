package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.rubric.GradedRubricRequest;

import java.util.Calendar;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public interface GroupAttemptManager
{
  /**
   * Create a Group Attempt
   * 
   * @param groupAssignmentId
   * @param groupId
   */
  @Transaction
  public GroupAttempt createGroupAttempt(final Id groupAssignmentId, final Id groupId);


  /**
   * Returns the attempt detail of the given user for the group attempt
   * 
   * @param ga
   * @param userId
   * @param itemId
   */
  public AttemptDetail getIndividualAttemptByGroupAttempt(GroupAttempt ga, Id userId, Id itemId);


  /**
   * Reverts the attempt detail to the group grade
   * 
   * @param detailId
   */
  @Transaction
  public AttemptDetail revertAttemptToGroupGrade(final Id detailId);

  /**
   * Grades the group attempt
   * 
   * @param groupAttemptId
   * @param request
   * @param score
   * @param feedbackToUser
   * @param instructorNotes
   * @param publicFeedbackToUser
   */
  @Transaction
  public GroupAttempt gradeGroupAttempt(final Id groupAttemptId,
                                        HttpServletRequest request,
                                        final float score,
                                        final FormattedText feedbackToUser,
                                        final FormattedText instructorNotes,
                                        boolean publicFeedbackToUser);

  /**
   * Clears the group attempt
   * 
   * @param groupAttemptId
   */
  @Transaction
  public GroupAttempt clearGroupAttempt(final Id groupAttemptId);

  /**
   * For a given group attempt id, return the GroupAttempt object
   * 
   * @param groupAttemptId
   * @return GroupAttempt object
   */
  public GroupAttempt getGroupAttempt(Id groupAttemptId);

  /**
   * Check if the given user is a member of the group attempt
   * @param helper
   * @param user
   */
  public boolean isUserMemberOfGroupAttempt(GroupAttemptDAO.GroupAttemptViewHelper helper, User user);

  /**
   * Grades the group attempt and logs the grade change
   * 
   * @param groupAttemptId
   * @param gradableItemId
   * @param userId 
   * @param score
   * @param feedbackToUser
   * @param instructorNotes
   * @param gradedDate
   * @param rubricRequest
   */
  @Transaction
  public GroupAttempt gradeGroupAttemptAndLogGradeChange(Id groupAttemptId,
      Id gradableItemId, 
      Id userId,
      float score,
      FormattedText feedbackToUser,
      FormattedText instructorNotes,
      Calendar gradedDate,
      GradedRubricRequest rubricRequest);
  
  /**
   * Grade group attempt
   * 
   * @param groupAttemptId
   * @param gradableItemId
   * @param userId
   * @param score
   * @param gradedDate
   * @param rubricRequest 
   */
  @Transaction
  public GroupAttempt gradeGroupAttempt(Id groupAttemptId, Id gradableItemId, Id userId, float score, Calendar gradedDate, GradedRubricRequest rubricRequest);

  /**
   * Update group name
   * 
   * @param groupId
   * @param groupName
   */
  public void syncGroupName(Id groupId, String groupName);

  /**
   * Handles the notification for a graded group attempt.
   * 
   * @param groupAttempt
   */
  @Transaction
  public void handleGroupAttemptGradedNotification(final GroupAttempt groupAttempt);

  /**
   * Handles the notification for a cleared group attempt.
   * 
   * @param gradableItem
   * @param groupAttemptId
   * @param _detailMap
   */
  @Transaction
  public void handleClearGroupAttemptNotification(final GradableItem gradableItem,
                                                  final GroupAttempt groupAttemptId,
                                                  final Collection<AttemptDetail> _detailMap);

  @Transaction
  public void removeUnsubmittedAttempts(Id groupAssignmentId);

  @Transaction
  public void removeAllAttempts(Id groupAssignmentId);
}
