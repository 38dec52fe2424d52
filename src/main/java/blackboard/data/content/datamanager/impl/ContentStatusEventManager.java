/*
 * Sends content status change notifications to each handler registered under the content status
 * extension point. A single shared instance is exposed through the Factory field.
 * trigerParentContentUpdate wraps its call in a consumer, and forEachHandler applies that consumer
 * to each handler from getHandlers in turn. A handler that throws is logged and skipped, so the
 * remaining handlers still run.
 */
package blackboard.data.content.datamanager.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.persist.Id;
import blackboard.platform.events.BaseEventManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;

import java.util.function.Consumer;

public class ContentStatusEventManager extends BaseEventManager<ContentStatusEventHandler>
{
    /**
     * Singleton instance of the content status event manager.
     */
    public static final IFactory<ContentStatusEventManager> Factory = SingletonFactory.getFactory(new ContentStatusEventManager());

    /**
     * Gets the extension name of the event handler to be used.
     */
    @Override
    protected String getExtensionName()
    {
        return ContentStatusEventHandler.EXTENSION_POINT;
    }

    public void trigerParentContentUpdate(Id contentId, Id userId)
    {
        forEachHandler((handler) -> handler.trigerParentContentUpdate(contentId, userId));
    }
    
    private void forEachHandler(Consumer<ContentStatusEventHandler> consumer)
    {
        for (ContentStatusEventHandler handler : getHandlers())
        {
            try
            {
                consumer.accept(handler);
            }
            catch (Throwable t)
            {
                // Catching Throwable lets the loop go on after any handler failure, and
                // ExceptionUtil checks the throwable before it is logged.
                ExceptionUtil.checkForThreadDeath(t);
                LogServiceFactory.getInstance().logError("Exception processing contentStatus for handler", t);
            }
        }
    }
}
