package blackboard.data.discussionboard.datamanager.impl;

import blackboard.platform.events.InteractiveToolEventHandler;

/**
 * Handles discussion board events. This is a client extension.
 */
public interface ForumEventHandler extends InteractiveToolEventHandler
{
  /** The extension point. */
  public static final String EXTENSION_POINT = "blackboard.platform.forumEventHandler";
}
