/*
 * Base for listeners that receive messages from one ActiveMQ topic. register takes a pooled
 * connection, opens a non-transacted session and a subscriber on the topic named by setTopicName,
 * and hands incoming messages to the object given to setTopicSubscriber; connection and session
 * stay in fields until unregister closes the session and releases the connection. Both setters
 * must be called before register, which logs the failures it catches instead of throwing them.
 */
package blackboard.platform.messagequeue.impl.activemq;

import blackboard.platform.BbServiceManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.messagequeue.MessageQueueException;
import blackboard.platform.messagequeue.MessageQueueService;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQTopicSession;

/**
 * ActiveMQSubscriber subscribes to a topic in active MQ. 
 * Listeners are contributed via the TopicSubscriber extension point
 */

public abstract class ActiveMQTopicSubscriber implements MessageListener {
	
	/**
	 * Extension point id that ActiveMQTopicSubscriberListener matches to decide which registered
	 * extensions to register and unregister.
	 */
	public static final String EXTENSION_POINT = "blackboard.platform.activeMQTopicSubscriber";
	private String _topicName;
	/**
	 * Object set as the JMS message listener of the subscriber; it may be this object or another
	 * subclass instance.
	 */
	private ActiveMQTopicSubscriber _topicSubscriber;
	private ActiveMQConnection _connection;
	private ActiveMQTopicSession _session;
    
	/**
	 * Fetches a connection from the Active MQ connection pool and subscribes to the topic on that connection.
	 */
	public void register() {
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() { 

				public Object run() {
					try {
						// Null when the message queue service is not initialised, in which case
						// the next line throws NullPointerException, which the catch below logs.
						ActiveMQConnectionPool activeMQConnectionPool = getConnectionPool();
						// The connection is taken from the pool and kept until unregister.
						_connection = (ActiveMQConnection)activeMQConnectionPool.get();
						// The connection and session are kept in fields; unregister closes the
						// session (and its subscriber) and releases the connection.
						ActiveMQTopicSession session = (ActiveMQTopicSession)_connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
						_session = session;
						TopicSubscriber subscriber = session.createSubscriber(session.createTopic(_topicName));
						// From here on, messages on the topic arrive asynchronously through
						// onMessage of the stored listener.
						subscriber.setMessageListener(_topicSubscriber);
					} catch(NullPointerException ex){
						LogServiceFactory.getInstance().logError("Could not register active mq subscriber. Could not create active mq connection.", ex);
					}catch(MessageQueueException ex) {
						LogServiceFactory.getInstance().logError("Could not register active mq subscriber. No connections available.", ex);
					} catch (JMSException e) {
						LogServiceFactory.getInstance().logError("Could not register active mq subscriber.", e);
	                }
					return null;
				}  
			});
		} catch (PrivilegedActionException e) {
			LogServiceFactory.getInstance().logError("Could not register active mq subscriber.", e);
		} 
	}
  
	public void unregister() {
		// Does nothing unless register got a connection; closing the session also closes the
		// subscriber created on it, stopping delivery before the connection goes back to the pool.
		if (_connection != null) { 
			if (_session != null) {
				try {
					_session.close();
				} catch (JMSException e) {
					LogServiceFactory.getInstance().logError("Could not close active mq subscriber session.", e);
				}
				_session = null;
			}
			try {
				getConnectionPool().release(_connection);
			} catch (MessageQueueException e) {
				LogServiceFactory.getInstance().logError("Could not unregister active mq subscriber.", e);
			}
		}
	}
	
	public void setTopicSubscriber(ActiveMQTopicSubscriber subscriber) {
		_topicSubscriber = subscriber;
	}
	
	public void setTopicName(String topicName) {
		_topicName = topicName;	
	}
  
	private static ActiveMQConnectionPool getConnectionPool() {
		if (BbServiceManager.isServiceInitialized(MessageQueueService.class.getName())) {
			ActiveMQMessageQueueService activeMQMessageQueueService = (ActiveMQMessageQueueService) BbServiceManager.safeLookupService(MessageQueueService.class);
			return activeMQMessageQueueService.getConnectionPool();
		}
		return null;
	}
}
