package blackboard.platform.events;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.platform.gradebook2.AttemptDetail;

/**
 * A handler of the events of an interactive tool (blogs, journals...) whose items are graded.
 */
public interface InteractiveToolEventHandler extends EventHandler
{
  /**
   * Called when an attempt of a user on a graded item needs grading.
   */
  public void handleItemNeedsGrading(OutcomeDefinition definition, AttemptDetail attempt, CourseMembership gradedUser);

  /**
   * Called when an attempt of a group on a graded item needs grading.
   */
  public void handleGroupItemNeedsGrading(OutcomeDefinition definition, AttemptDetail attempt, CourseMembership gradedUser);
}
