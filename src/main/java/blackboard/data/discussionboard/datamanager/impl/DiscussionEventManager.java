package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.platform.events.BaseEventManager;
import blackboard.platform.gradebook2.AttemptDetail;

/**
 * Forwards discussion board events to every handler registered at the ForumEventHandler
 * extension point, in the order getHandlers returns them.
 */
public class DiscussionEventManager extends BaseEventManager<ForumEventHandler>
{
  private static final DiscussionEventManager INSTANCE = new DiscussionEventManager();

  public static void handleNeedsGrading(OutcomeDefinition definition, AttemptDetail attempt, CourseMembership gradedUser)
  {
    for (ForumEventHandler handler : INSTANCE.getHandlers())
    {
      handler.handleItemNeedsGrading(definition, attempt, gradedUser);
    }
  }

  protected String getExtensionName()
  {
    return ForumEventHandler.EXTENSION_POINT;
  }
}
