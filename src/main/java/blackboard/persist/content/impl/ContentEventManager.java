/*
 * Fans content updates and removals out to every ContentEventHandler registered under the
 * contentEventHandler extension point.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class ContentEventManager
{
    public static void registerContentUpdated(Content content)
    {
        for (ContentEventHandler handler : getHandlers())
        {
            handler.contentUpdated(content);
        }
    }

    public static void registerContentRemoved(Content content)
    {
        for (ContentEventHandler handler : getHandlers())
        {
            handler.contentRemoved(content);
        }
    }

    /**
     * Fetched from the extension registry on each call rather than cached; with no handlers
     * registered, the loops do nothing.
     */
    private static Collection<ContentEventHandler> getHandlers()
    {
        return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.contentEventHandler");
    }
}
