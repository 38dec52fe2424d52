/*
 * Fans assignment events out to every handler registered under the
 * "blackboard.platform.assignmentEventHandler" extension point. Each static method fetches the
 * handlers from the extension registry and calls the matching interface method on each in turn. An
 * exception from one handler propagates and stops the handlers after it.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.gradebook2.GroupAttempt;

import java.util.Collection;

/**
 * Manager to handle assignment type events, such as assignment operations
 * or when an assignment attempt is submitted.
 *
 */
public class AssignmentEventManager
{
  public static void handleAssignmentOperation(AssignmentEventHandler.Operation notificationOperation, Content content,
                                               OutcomeDefinition outcomeDefinition, Content oldContent,
                                               OutcomeDefinition oldOutcomeDefinition, boolean isGroupAssignment,
                                               boolean groupIdsChanged)
  {
    for (AssignmentEventHandler handler : getHandlers())
    {
      handler.handleAssignmentOperation(notificationOperation, content, outcomeDefinition,
                                        oldContent, oldOutcomeDefinition, isGroupAssignment, groupIdsChanged);
    }
  }
  
  /**
   * The arguments arrive in a different order from the handler interface and are rearranged in the
   * call below.
   */
  public static void handleGroupAssignmentAttemptSubmission(GroupAttempt groupAttempt, 
      CourseMembership courseMembership, Content content)
  {
    for (AssignmentEventHandler handler : getHandlers())
    {
      handler.handleGroupAssignmentAttemptSubmission(content, groupAttempt, courseMembership);
    }
  }
  
  public static void handleAssignmentAttemptSubmission(Content content, OutcomeDefinition outcomeDefinition, 
      Attempt attempt)
  {
    for (AssignmentEventHandler handler : getHandlers())
    {
      handler.handleAssignmentAttemptSubmission(content, outcomeDefinition, attempt);
    }
  }
  
  /**
   * The handlers are fetched on every event rather than cached in this class.
   */
  private static Collection<AssignmentEventHandler> getHandlers()
  {
    return (ExtensionRegistryFactory.getInstance().getExtensions(
        "blackboard.platform.assignmentEventHandler"));
  }
}
