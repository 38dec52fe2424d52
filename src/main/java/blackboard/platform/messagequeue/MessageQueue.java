package blackboard.platform.messagequeue;

/**
 * E.g. Active MQ, Rabbit MQ, etc...
 */
public interface MessageQueue {

    /**
     * Set the message handler to be invoked when a message is received on this queue.
     *
     * @param handler
     * @throws IllegalStateException if a message handler is already set
     * @throws MessageQueueException if there is a problem starting the handler
     */
    void setMessageHandler(final MessageQueueHandler handler) throws IllegalStateException, MessageQueueException;
    /**
     * Same as setMessageHandler(handler), but count is passed on to the consumer. The
     * single-argument form uses a count of 1.
     */
    void setMessageHandler(final MessageQueueHandler handler, final int count) throws IllegalStateException, MessageQueueException;
    /**
     * Same as setMessageHandler(handler), but exclusive is passed on to the consumer. The other
     * forms use false.
     */
    void setMessageHandler(final MessageQueueHandler handler, final boolean exclusive) throws IllegalStateException, MessageQueueException;

    /**
     * Removes the message handler.
     */
    void removeMessageHandler() throws MessageQueueException;

    /**
     * True from a successful setMessageHandler until removeMessageHandler.
     */
    boolean getHasMessageHandler();

    /**
     * Send a message to this queue.
     *
     * @param message
     * @throws MessageQueueException
     */
    void sendMessage(MessageQueueMessage message) throws MessageQueueException;
}
