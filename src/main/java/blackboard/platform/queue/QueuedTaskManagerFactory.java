/*
 * Returns the QueuedTaskManager registered with the service manager, looked up by its class.
 */
package blackboard.platform.queue;

import blackboard.platform.BbServiceManager;

public class QueuedTaskManagerFactory {
    public static final QueuedTaskManager getInstance()
    {
        return (QueuedTaskManager)BbServiceManager.safeLookupService(QueuedTaskManager.class);
    }
}
