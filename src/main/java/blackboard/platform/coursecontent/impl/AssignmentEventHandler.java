package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.platform.gradebook2.GroupAttempt;

/**
 * Interface for classes that need notification of assignment operations, such
 * as adding a new assignment or updating an existing one, or when an assignment
 * attempt is submitted.
 * 
 *
 */
public interface AssignmentEventHandler
{
  /**
   * AssignmentEventManager passes the operation through to every handler without filtering.
   */
  static enum Operation { ADD, MODIFY, DELETE };

  public void handleAssignmentOperation(Operation notificationOperation, Content content,
                                        OutcomeDefinition outcomeDefinition, Content oldContent,
                                        OutcomeDefinition oldOutcomeDefinition, boolean isGroupAssignment,
                                        boolean groupIdsChanged);
  
  /**
   * The parameter order differs from
   * AssignmentEventManager.handleGroupAssignmentAttemptSubmission, which takes content last and
   * reorders the arguments here.
   */
  public void handleGroupAssignmentAttemptSubmission(Content content, GroupAttempt groupAttempt, 
                                                     CourseMembership courseMembership);
  
  public void handleAssignmentAttemptSubmission(Content content, OutcomeDefinition outcomeDefinition, 
                                                Attempt attempt);

}
