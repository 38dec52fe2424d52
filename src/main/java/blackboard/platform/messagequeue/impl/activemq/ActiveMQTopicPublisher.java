/*
 * Sends a MessageQueueMessage to a named ActiveMQ topic through one shared publisher object. Each
 * send takes a connection from the pool owned by the message queue service, opens a session and a
 * publisher on the topic, converts the message to a JMS map message and publishes it, then closes
 * publisher and session and returns the connection to the pool. The work runs in a privileged
 * block, and the failures it catches reach the caller as MessageQueueException.
 */
package blackboard.platform.messagequeue.impl.activemq;

import blackboard.platform.BbServiceManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.messagequeue.MessageQueueException;
import blackboard.platform.messagequeue.MessageQueueMessage;
import blackboard.platform.messagequeue.MessageQueueService;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Session;
import javax.jms.TopicPublisher;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQTopicSession;

/**
 * Publishes messages to ActiveMQ topics, using the connection pool of the {@link MessageQueueService}.
 * 
 * @see ActiveMQConnectionPool
 */
public class ActiveMQTopicPublisher {
	
  /**
   * Lazily built singleton; memoize makes the first call create it and later calls reuse it.
   */
  private static final Supplier<ActiveMQTopicPublisher> PUBLISHER_SUPPLIER = Suppliers.memoize(new Supplier<ActiveMQTopicPublisher>() {
    @Override
    public ActiveMQTopicPublisher get() {
      return new ActiveMQTopicPublisher();
    }
  });
  
  public static ActiveMQTopicPublisher getInstance() {
    return PUBLISHER_SUPPLIER.get();
  }
  
  /**
   * Publishes topic name and its corresponding message to Active MQ.
   * @param topicName
   * @param message
   * @throws MessageQueueException
   */
	public void sendMessage(final String topicName, final MessageQueueMessage message) throws MessageQueueException {
		try{   
			// Runs with this code's own permissions rather than those of its callers; checked
			// exceptions from run come back wrapped in PrivilegedActionException.
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() { 
				public Object run() throws MessageQueueException {
				  ActiveMQConnection con = null;
					ActiveMQTopicSession session = null; 
					TopicPublisher publisher = null;
					// uses the connection pool of the message queue service.

					ActiveMQConnectionPool activeMQConnectionPool = getConnectionPool();
					try {
					try {
						// If the service is not initialised the pool is null and this call throws
						// NullPointerException, which the catch below turns into a
						// MessageQueueException; con stays null so nothing is released.
						con = (ActiveMQConnection)activeMQConnectionPool.get();
						// false and AUTO_ACKNOWLEDGE give a session without transactions, so
						// publish sends at once with no commit step.
						session = (ActiveMQTopicSession)con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
						publisher = session.createPublisher(session.createTopic(topicName));
						// creating a Active MQ Map message to send.
						MapMessage toSend = session.createMapMessage();
						ActiveMQMessageQueueMessage.toMapMessage(message, toSend);
						ActiveMQMessageQueueMessage.prepareToSendJMS(toSend);
						publisher.publish(toSend);
						return null;
					}
					// in case of failure to get connection session from ActiveMQPool.
					catch(NullPointerException ex){
						throw new MessageQueueException("Could not create connection to active mq session.", ex);
					}
					catch(MessageQueueException ex) {
						throw new MessageQueueException("Could not send message. No connections available.", ex);
					}
	
					finally { 
					  // Cleanup runs on success and failure alike, closing publisher before
					  // session and releasing the connection last, so a connection goes back to
					  // the pool only after what was opened on it is closed.
					  if (publisher!=null) {
						  silentClosePublisher(publisher);
            }
            if (session!=null) {
            	silentCloseSession(session);
            }
            if (con!=null) {
              activeMQConnectionPool.release(con);
            }
					}
					} catch (JMSException e1) {
						throw new MessageQueueException("Could not send message.", e1);
					}
				}
			});
		} catch (PrivilegedActionException e) {
			// Unwrap the cause so callers see the MessageQueueException thrown inside run itself
			// rather than the privileged wrapper.
			final Exception e2 = e.getException();
			if (e2 instanceof MessageQueueException) {
				throw (MessageQueueException)e2;
			} else {
				throw new MessageQueueException(e2);
			}
		}
	}
	
  /**
   * Returns null when the message queue service has not been initialised; otherwise the pool of
   * the ActiveMQ service implementation, so the cast fails with ClassCastException if another
   * implementation is registered.
   */
  private static ActiveMQConnectionPool getConnectionPool() {
  	// get Service Manager instance to send topics into active MQ.
    if (BbServiceManager.isServiceInitialized(MessageQueueService.class.getName())) {
      ActiveMQMessageQueueService activeMQMessageQueueService = (ActiveMQMessageQueueService) BbServiceManager.safeLookupService(MessageQueueService.class);
      return activeMQMessageQueueService.getConnectionPool();
    }
    return null;
  }
  // Closes the publisher, only logging a failure.
  private static void silentClosePublisher(TopicPublisher topicPublisher) {
	try {
		if (null != topicPublisher) {
			topicPublisher.close();
		}
	} catch (Exception e) {
		LogServiceFactory.getInstance().logDebug("Failed to close topic publisher resource", e);
	}
  }
  // Closes the session, only logging a failure.
  private static void silentCloseSession(Session session) {
	try {
		if (null != session) {
			session.close();
		}
	} catch (Exception e) {
		LogServiceFactory.getInstance().logDebug("Failed to close topic session resource", e);
	}
  }
}
