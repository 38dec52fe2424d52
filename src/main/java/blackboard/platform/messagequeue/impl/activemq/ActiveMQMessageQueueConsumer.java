/*
 * Opens a set number of JMS consumers on one queue and passes each map message they receive to a
 * single handler. Start takes a pooled connection for each consumer, opens a session and consumer
 * on it, and attaches a listener. Stop closes the consumers, then the sessions, then returns the
 * connections to the pool, and it is also the cleanup path when start fails partway. The three
 * lists grow together in start and are emptied together in stop, and both methods are synchronized
 * so they do not interleave.
 */
package blackboard.platform.messagequeue.impl.activemq;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.messagequeue.MessageQueueException;
import blackboard.platform.messagequeue.MessageQueueHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

/**
 * Delivers the messages of one queue to a handler, through a number of consumers that each hold
 * a pooled connection while the consumer runs.
 *
 */
public class ActiveMQMessageQueueConsumer
{
  private final String _identifier;
  private final MessageQueueHandler _handler;
  private final ActiveMQConnectionPool _connectionPool;
  /**
   * Never below one: a count of 0 or -3 is stored as 1.
   */
  private final int _count;
  private final boolean _exclusive;

  /**
   * Records everything start opened so that stop can undo it, including after a partial start.
   */
  private final List<Connection> _connections = new ArrayList<Connection>();
  private final List<Session> _sessions = new ArrayList<Session>();
  private final List<MessageConsumer> _consumers = new ArrayList<MessageConsumer>();

  /**
   * @param count Number of consumers, each delivering on its own session thread.
   * @param exclusive Whether the broker should deliver the queue to one consumer only.
   */
  public ActiveMQMessageQueueConsumer(final String identifier, final MessageQueueHandler handler,
                                      final ActiveMQConnectionPool connectionPool, final int count,
                                      final boolean exclusive, final Map<String, String> config)
  {
    _identifier = identifier;
    _handler = handler;
    _connectionPool = connectionPool;
    _count = Math.max(1, count);
    _exclusive = exclusive;
  }

  public synchronized void start() throws MessageQueueException
  {
    // With exclusive set the ActiveMQ destination option is appended, so an identifier of "grades"
    // becomes "grades?consumer.exclusive=true".
    String queueName = _exclusive ? _identifier + "?consumer.exclusive=true" : _identifier;
    try
    {
      for (int i = 0; i < _count; i++)
      {
        Connection con = _connectionPool.get();
        // Each resource is added to its list as soon as it exists, so if a later step of the
        // iteration throws, stop still releases it.
        _connections.add(con);
        // Non-transacted with automatic acknowledgement: the session acknowledges a message once
        // the listener's onMessage returns.
        Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
        _sessions.add(session);
        MessageConsumer consumer = session.createConsumer(session.createQueue(queueName));
        consumer.setMessageListener(new HandlerListener());
        _consumers.add(consumer);
      }
    }
    catch (JMSException e)
    {
      // Undoes the iterations that completed; if the third connection cannot be had, the first two
      // consumers and sessions are closed and their connections released before the exception is
      // raised.
      stop();
      throw new MessageQueueException("Could not start consumers of queue " + _identifier, e);
    }
    catch (MessageQueueException e)
    {
      stop();
      throw e;
    }
  }

  /**
   * Closes the consumers and sessions and gives the connections back to the pool.
   */
  public synchronized void stop()
  {
    // Consumers close before sessions and sessions before their connections go back to the pool;
    // each failure is only logged so the remaining resources are still closed.
    for (MessageConsumer consumer : _consumers)
    {
      try
      {
        consumer.close();
      }
      catch (JMSException e)
      {
        LogServiceFactory.getInstance().logWarning("Could not close consumer of queue " + _identifier, e);
      }
    }
    for (Session session : _sessions)
    {
      try
      {
        session.close();
      }
      catch (JMSException e)
      {
        LogServiceFactory.getInstance().logWarning("Could not close session of queue " + _identifier, e);
      }
    }
    for (Connection con : _connections)
    {
      try
      {
        _connectionPool.release(con);
      }
      catch (MessageQueueException e)
      {
        LogServiceFactory.getInstance().logWarning("Could not release connection of queue " + _identifier, e);
      }
    }
    // Emptying the lists lets stop be called again without touching closed objects and lets start
    // run afresh.
    _consumers.clear();
    _sessions.clear();
    _connections.clear();
  }

  private class HandlerListener implements MessageListener
  {
    @Override
    public void onMessage(Message message)
    {
      // Only map messages can be converted; any other type is logged and dropped.
      if (!(message instanceof MapMessage))
      {
        LogServiceFactory.getInstance().logWarning("Ignoring a message that is no map message on queue " + _identifier);
        return;
      }
      try
      {
        // Every exception from conversion or the handler is caught and logged, so none reaches the
        // JMS provider and the next message is still delivered.
        _handler.onMessage(ActiveMQMessageQueueMessage.fromMapMessage((MapMessage) message));
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("Message handler failed on queue " + _identifier, e);
      }
    }
  }
}
