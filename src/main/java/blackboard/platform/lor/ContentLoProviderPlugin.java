/*
 * Declares what a content LO provider plugin supplies: its content handler, UI labels, item
 * descriptions and a course export hook.
 */
package blackboard.platform.lor;

import blackboard.persist.Id;

public interface ContentLoProviderPlugin
{
	public String getContentHandler();

	public String getDiscoveryLabel();

	public String getContentBodyFieldLabel();

    public String getPublishedItemDescription();

    public String getSubscribedItemDescription();

    public void exportCustomComponents( Id courseId, LorSharingControl sharingControl ) throws Exception;

}
