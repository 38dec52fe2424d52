package blackboard.platform.messagequeue;

/**
 * Access to the underlying queue
 */
public interface MessageQueueService {

    /**
     * @param identifier
     * @return the queue with this identifier
     */
    MessageQueue getQueue(final String identifier) throws MessageQueueException;
}
