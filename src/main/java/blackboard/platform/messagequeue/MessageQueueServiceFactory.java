/*
 * Looks up the registered MessageQueueService through the platform service manager on every call.
 */
package blackboard.platform.messagequeue;

import blackboard.platform.BbServiceManager;

public class MessageQueueServiceFactory {

    public static MessageQueueService getInstance() {
        return (MessageQueueService)BbServiceManager.safeLookupService(MessageQueueService.class);
    }

}
