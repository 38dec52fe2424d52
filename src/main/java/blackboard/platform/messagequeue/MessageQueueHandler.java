package blackboard.platform.messagequeue;

/**
 * Callback for received messages. onMessage may throw any Exception.
 */
public interface MessageQueueHandler {

    /**
     * A message has been received.
     *
     * @param message
     * @throws Exception
     */
    void onMessage(MessageQueueMessage message) throws Exception;
}
