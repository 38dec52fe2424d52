/*
 * Contract for extension-point handlers that react when a user's status on a content changes;
 * handlers are looked up under the extension point string below.
 */
package blackboard.data.content.datamanager.impl;

import blackboard.persist.Id;
import blackboard.platform.events.EventHandler;

public interface ContentStatusEventHandler extends EventHandler {

    /**
     * The extension point string of the handler.
     */
    public static String EXTENSION_POINT = "blackboard.platform.contentStatusEventHandler";

    public void trigerParentContentUpdate(Id contentId, Id userId);
}
