/*
 * Binds one named JMS queue to the MessageQueue interface, using connections borrowed from a
 * shared pool. Sending borrows a connection, builds a producer and a map message for a single
 * send, and gives back any connection it obtained. Receiving is delegated to a single consumer
 * object created by setMessageHandler and stopped by removeMessageHandler or shutdown; while one
 * is set, a second handler is rejected. The JMS work runs inside doPrivileged blocks, and checked
 * failures reach callers as MessageQueueException.
 */
package blackboard.platform.messagequeue.impl.activemq;

import blackboard.platform.messagequeue.MessageQueue;
import blackboard.platform.messagequeue.MessageQueueException;
import blackboard.platform.messagequeue.MessageQueueHandler;
import blackboard.platform.messagequeue.MessageQueueMessage;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Perform operations on a specific queue, managing connections out of the pool.
 *
 * This queue is bidirectional and both producers and consumers will
 * attach to this queue.
 *
 */
public class ActiveMQMessageQueue implements MessageQueue {

    private final String _identifier;
    private final Map<String, String> _config;
    private final ActiveMQConnectionPool _connectionPool;
    /**
     * Holds the running consumer, or null when no handler is registered; getHasMessageHandler
     * reads exactly this.
     */
    private ActiveMQMessageQueueConsumer _consumer;

    public ActiveMQMessageQueue(final String identifier, final ActiveMQConnectionPool connectionPool, final Map<String, String> config) {
        _identifier = identifier;
        _config = config;
        _connectionPool = connectionPool;
    }

    /**
     * Release the resources used by this class by removing the message handler.
     */
    public void shutdown() throws JMSException {
        removeMessageHandler();
    }

    @Override
    public void sendMessage(final MessageQueueMessage message) throws MessageQueueException {
        try {
            // Runs with this class's own permissions, so a caller holding fewer permissions can
            // still reach the broker.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws MessageQueueException {
                    Connection con = null;
                    Session session = null;
                    MessageProducer producer = null;
                    try {
                        try {
                            con = _connectionPool.get();
                            // A non-transacted, auto-acknowledge session is opened for this one
                            // send and closed again afterwards.
                            session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
                            producer = session.createProducer(session.createQueue(_identifier));
                            MapMessage toSend = session.createMapMessage();
                            // The caller's key/value pairs are copied into the JMS map message,
                            // which the helper class then prepares for sending.
                            ActiveMQMessageQueueMessage.toMapMessage(message, toSend);
                            ActiveMQMessageQueueMessage.prepareToSendJMS(toSend);
                            producer.send(toSend);
                            return null;
                        } finally {
                            // Producer, session and connection are released in nested finally
                            // blocks, so each cleanup step still runs when an earlier one throws,
                            // and a borrowed connection goes back to the pool.
                            try {
                                if (producer != null) {
                                    producer.close();
                                }
                            } finally {
                                try {
                                    if (session != null) {
                                        session.close();
                                    }
                                } finally {
                                    if (con != null) {
                                        _connectionPool.release(con);
                                    }
                                }
                            }
                        }
                    } catch (JMSException e) {
                        // JMS errors from any step, cleanup included, are wrapped here; a
                        // MessageQueueException from the pool passes through unchanged.
                        throw new MessageQueueException("Could not send message.", e);
                    }
                }
            });
        } catch (PrivilegedActionException e) {
            // A MessageQueueException is unwrapped and rethrown as is; any other checked exception
            // is wrapped, while unchecked ones never reach this catch.
            Exception cause = e.getException();
            if (cause instanceof MessageQueueException) {
                throw (MessageQueueException)cause;
            } else {
                throw new MessageQueueException(cause);
            }
        }
    }

    @Override
    public void setMessageHandler(final MessageQueueHandler handler) throws IllegalStateException, MessageQueueException {
        // Defaults to a count of 1 and non-exclusive.
        this.setMessageHandler(handler, 1, false);
    }

    @Override
    public void setMessageHandler(final MessageQueueHandler handler, final boolean exclusive) throws IllegalStateException, MessageQueueException {
        this.setMessageHandler(handler, 1, exclusive);
    }

    @Override
    public void setMessageHandler(final MessageQueueHandler handler, final int count) throws IllegalStateException, MessageQueueException {
        this.setMessageHandler(handler, count, false);
    }

    private void setMessageHandler(final MessageQueueHandler handler, final int count, final boolean exclusive) throws IllegalStateException, MessageQueueException {
        // One handler per queue: a second call before removeMessageHandler fails without touching
        // the existing consumer.
        if (_consumer != null) {
            throw new IllegalStateException("Message handler is already registered.");
        }
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws MessageQueueException {
                    ActiveMQMessageQueueConsumer consumer = new ActiveMQMessageQueueConsumer(_identifier, handler, _connectionPool, count, exclusive, _config);
                    consumer.start();
                    // The field is set only after start succeeds, so a failed start leaves no
                    // handler registered and the call can be retried.
                    _consumer = consumer;
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            Exception cause = e.getException();
            if (cause instanceof MessageQueueException) {
                throw (MessageQueueException)cause;
            } else {
                throw new MessageQueueException(cause);
            }
        }
    }

    @Override
    public void removeMessageHandler() {
        // Does nothing when no handler is set; otherwise the consumer is stopped and cleared so a
        // new handler may be registered.
        if (_consumer != null) {
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                @Override
                public Object run() {
                    _consumer.stop();
                    _consumer = null;
                    return null;
                }
            });
        }
    }

    @Override
    public boolean getHasMessageHandler() {
        return _consumer != null;
    }

    /**
     * @return the queue name
     */
    public String getIdentifier() {
        return _identifier;
    }

}
