package blackboard.platform.messagequeue.impl.activemq;

import blackboard.platform.messagequeue.MessageQueueMessage;

import java.util.Enumeration;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;

import org.apache.activemq.command.ActiveMQMapMessage;

/**
 * Converts between message queue messages and the JMS map messages that carry them.
 *
 */
public class ActiveMQMessageQueueMessage extends MessageQueueMessage
{
  /**
   * Copies the entries of the message into the JMS map message.
   */
  public static void toMapMessage(final MessageQueueMessage message, final MapMessage mapMessage) throws JMSException
  {
    for (Map.Entry<String, Object> entry : message.getEntrySet())
    {
      mapMessage.setObject(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Marshals the map into the message body before it is sent, so that a broker in the same VM
   * gets a copy rather than the sender's map.
   */
  public static void prepareToSendJMS(final MapMessage mapMessage)
  {
    if (mapMessage instanceof ActiveMQMapMessage)
    {
      ((ActiveMQMapMessage) mapMessage).storeContent();
    }
  }

  /**
   * Builds a message queue message from the entries of a received JMS map message.
   */
  public static MessageQueueMessage fromMapMessage(final MapMessage mapMessage) throws JMSException
  {
    ActiveMQMessageQueueMessage message = new ActiveMQMessageQueueMessage();
    Enumeration<?> names = mapMessage.getMapNames();
    while (names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      message._values.put(name, mapMessage.getObject(name));
    }
    return message;
  }
}
