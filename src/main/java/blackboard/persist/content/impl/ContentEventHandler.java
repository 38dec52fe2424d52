package blackboard.persist.content.impl;

import blackboard.data.content.Content;

/**
 * Extension point called by ContentEventManager for content changes.
 */
public interface ContentEventHandler
{
	/**
	 * Notification that content was added or updated.
	 */
	public void contentUpdated(Content content);
	
	/**
	 * Notification that content was deleted.
	 */
	public void contentRemoved(Content content);
}
