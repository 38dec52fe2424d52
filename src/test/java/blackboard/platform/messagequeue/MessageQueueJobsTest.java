/*
 * Sends messages through the installation's in-process broker and checks that they arrive. The
 * queue test sets a handler that adds each delivered message to a blocking queue, sends one
 * message carrying a string, a long and a boolean, and waits for it. The topic tests use a
 * Subscriber whose onMessage collects messages the same way. Each test starts the test platform
 * first and appends System.nanoTime() to the queue or topic name, so one test's messages are not
 * mixed with another's.
 */
package blackboard.platform.messagequeue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.messagequeue.impl.activemq.ActiveMQTopicPublisher;
import blackboard.platform.messagequeue.impl.activemq.ActiveMQTopicSubscriber;
import blackboard.test.TestPlatform;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.MapMessage;
import javax.jms.Message;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.jupiter.api.Test;

/**
 * Messages sent to a named queue reach the handler set on it, with their values; a topic
 * reaches its subscribers. The installation's broker runs in this process.
 */
class MessageQueueJobsTest
{
  @Test
  void aMessageSentToAQueueReachesItsHandler() throws Exception
  {
    TestPlatform.start();
    MessageQueueService service = MessageQueueServiceFactory.getInstance();
    String name = "jobs-test-queue-" + System.nanoTime();
    MessageQueue queue = service.getQueue(name);
    // The service hands back the same instance for the same name, so the handler set here is the
    // one that later sends reach.
    assertSame(queue, service.getQueue(name));

    BlockingQueue<MessageQueueMessage> received = new LinkedBlockingQueue<>();
    queue.setMessageHandler(received::add);
    try
    {
      assertTrue(queue.getHasMessageHandler());
      // A queue takes one handler at a time: a second one throws IllegalStateException until
      // removeMessageHandler runs.
      assertThrows(IllegalStateException.class, () -> queue.setMessageHandler(received::add));

      queue.sendMessage(new MessageQueueMessage().set("course", "c-1").set("count", 3L).set("ok", Boolean.TRUE));
      // Delivery is asynchronous, so poll waits at most 20 seconds and yields null on timeout,
      // which assertNotNull then reports.
      MessageQueueMessage m = received.poll(20, TimeUnit.SECONDS);
      assertNotNull(m);
      assertEquals("c-1", m.get("course"));
      assertEquals(Long.valueOf(3), m.get("count"));
      assertEquals(Boolean.TRUE, m.get("ok"));
    }
    finally
    {
      // This runs in finally so that a failed assertion does not leave the handler attached to the
      // queue.
      queue.removeMessageHandler();
    }
    assertFalse(queue.getHasMessageHandler());
    // set rejects a value of an unsupported type, here a list, with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new MessageQueueMessage().set("list", new java.util.ArrayList<>()));
  }

  static class Subscriber extends ActiveMQTopicSubscriber
  {
    final BlockingQueue<Message> _received = new LinkedBlockingQueue<>();

    @Override
    public void onMessage(Message message)
    {
      _received.add(message);
    }
  }

  @Test
  void aTopicReachesItsSubscriber() throws Exception
  {
    TestPlatform.start();
    String topic = "jobs-test-topic-" + System.nanoTime();
    Subscriber s = new Subscriber();
    // The subscriber is registered as its own listener, so its onMessage collects whatever the
    // topic delivers.
    s.setTopicSubscriber(s);
    s.setTopicName(topic);
    s.register();
    try
    {
      ActiveMQTopicPublisher.getInstance().sendMessage(topic, new MessageQueueMessage().set("event", "published"));
      Message m = s._received.poll(20, TimeUnit.SECONDS);
      assertNotNull(m);
      assertEquals("published", ((MapMessage) m).getString("event"));
    }
    finally
    {
      s.unregister();
    }
  }

  @Test
  void anUnregisteredSubscriberLeavesNoConsumerOnTheTopic() throws Exception
  {
    TestPlatform.start();
    String topic = "jobs-test-topic-" + System.nanoTime();
    Subscriber s = new Subscriber();
    s.setTopicSubscriber(s);
    s.setTopicName(topic);
    s.register();
    // Looks up the destination on the first broker in this JVM's BrokerRegistry. Its consumer
    // count is one after register and must drop to zero after unregister.
    Destination onBroker = BrokerRegistry.getInstance().findFirst().getDestination(new ActiveMQTopic(topic));
    assertEquals(1, onBroker.getConsumers().size());
    s.unregister();
    assertEquals(0, onBroker.getConsumers().size());
  }
}
