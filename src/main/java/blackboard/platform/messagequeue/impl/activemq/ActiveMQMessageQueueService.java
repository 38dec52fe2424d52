/*
 * Reads the ActiveMQ configuration, optionally runs a broker inside this server, and hands out
 * queues that share one connection pool. serviceInit must run first: it collects authentication
 * and client attributes into one map and keeps the broker and handlers elements for later.
 * serviceStartup starts the broker if configured, builds the connection factory and pool, then
 * binds the configured handlers to their queues. getQueue works only between startup and shutdown,
 * because it checks that the pool exists, and returns one shared queue object per identifier.
 * serviceShutdown stops the queues, then the pool, then the broker.
 */
package blackboard.platform.messagequeue.impl.activemq;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.messagequeue.MessageQueue;
import blackboard.platform.messagequeue.MessageQueueException;
import blackboard.platform.messagequeue.MessageQueueHandler;
import blackboard.platform.messagequeue.MessageQueueService;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Message queue service on ActiveMQ. Its configuration file, named by the property
 * blackboard.service.messagequeue.param.configFile, has an activeMQ root element with:
 * authentication (username, password), client (uri, maxIdleConnections, initConnections), an
 * optional broker element for a broker run inside this server, and handlers (handler elements
 * with queue, handlerClass and handlerThreads) that consume queues from the start.
 *
 */
public class ActiveMQMessageQueueService implements MessageQueueService, CorePlatformService
{
  public static final String CONFIG_FILE_PROPERTY = "blackboard.service.messagequeue.param.configFile";

  /**
   * Flat map of the attributes of the authentication and client elements; client attributes are
   * added second, so a name present in both keeps the client value. The same map goes to the
   * broker config, the pool and every queue.
   */
  private final Map<String, String> _config = new HashMap<String, String>();
  /**
   * One queue object per identifier, created on first request and emptied at shutdown.
   */
  private final Map<String, ActiveMQMessageQueue> _queues = new HashMap<String, ActiveMQMessageQueue>();
  private Element _brokerElem;
  private Element _handlersElem;
  private String _clientUri;
  private BrokerService _broker;
  /**
   * Null before startup and after shutdown; getQueue treats null as "not started".
   */
  private ActiveMQConnectionPool _connectionPool;

  @Override
  public Class<?> getServiceInterface()
  {
    return MessageQueueService.class;
  }

  @Override
  public void serviceInit(ConfigurationService config) throws InitializationException
  {
    String configFile = config.getBbProperty(CONFIG_FILE_PROPERTY);
    if (StringUtil.isEmpty(configFile))
    {
      throw new InitializationException("No message queue configuration: " + CONFIG_FILE_PROPERTY + " is not set");
    }
    File file = config.resolveFile(configFile);
    Element root;
    try
    {
      // Any failure to read or parse the file becomes an InitializationException naming the file.
      root = XmlUtil.createDocFromFile(file.getAbsolutePath()).getDocumentElement();
    }
    catch (Exception e)
    {
      throw new InitializationException("Could not read message queue configuration " + file, e);
    }
    if (!ActiveMQConstants.ACTIVEMQ.equals(root.getNodeName()))
    {
      throw new InitializationException("Message queue configuration " + file + " has no " + ActiveMQConstants.ACTIVEMQ + " root");
    }
    // The authentication element is optional; putAttributes returns without change when it is
    // absent.
    putAttributes(XmlUtil.getFirstNamedElement(root, ActiveMQConstants.AUTHENTICATION));
    Element client = XmlUtil.getFirstNamedElement(root, ActiveMQConstants.CLIENT);
    putAttributes(client);
    // A missing client element leaves the uri null, which the next check rejects like an empty
    // uri.
    _clientUri = client == null ? null : client.getAttribute(ActiveMQConstants.URI);
    if (StringUtil.isEmpty(_clientUri))
    {
      throw new InitializationException("Message queue configuration " + file + " names no client uri");
    }
    // Both elements stay unparsed until startup, and either may be null.
    _brokerElem = XmlUtil.getFirstNamedElement(root, ActiveMQConstants.BROKER);
    _handlersElem = XmlUtil.getFirstNamedElement(root, ActiveMQConstants.HANDLERS);
  }

  @Override
  public synchronized void serviceStartup() throws BbServiceException
  {
    try
    {
      if (_brokerElem != null)
      {
        // The broker is built and started before the connection factory, so a client uri pointing
        // at it can connect once the pool opens connections.
        _broker = new ActiveMQMessageBrokerConfig(_brokerElem, _config).generateBroker();
        _broker.start();
      }
      String username = _config.get(ActiveMQConstants.USERNAME);
      String password = _config.get(ActiveMQConstants.PASSWORD);
      // Credentials are used only when a username is set; the password may then be null.
      ActiveMQConnectionFactory factory = StringUtil.notEmpty(username)
          ? new ActiveMQConnectionFactory(username, password, _clientUri)
          : new ActiveMQConnectionFactory(_clientUri);
      _connectionPool = new ActiveMQConnectionPool(factory, _config);
      // Must follow pool creation, because getQueue refuses to work while the pool is null.
      startHandlers();
    }
    catch (Exception e)
    {
      // Any failure during startup, including a bad handler class or thread count, is wrapped and
      // reported as a failed startup.
      throw new BbServiceException("Could not start the message queue service", e);
    }
  }

  @Override
  public synchronized void serviceShutdown() throws BbServiceException
  {
    // Each queue is shut down on its own; a failure is logged and the remaining queues are still
    // shut down.
    for (ActiveMQMessageQueue queue : _queues.values())
    {
      try
      {
        queue.shutdown();
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("Could not shut down queue " + queue.getIdentifier(), e);
      }
    }
    _queues.clear();
    try
    {
      if (_connectionPool != null)
      {
        // The pool is shut down before the broker, so its connections are closed while the broker
        // they point to is still running; setting it to null makes getQueue refuse later calls.
        _connectionPool.shutdown();
        _connectionPool = null;
      }
      if (_broker != null)
      {
        _broker.stop();
        _broker = null;
      }
    }
    catch (Exception e)
    {
      throw new BbServiceException("Could not stop the message queue service", e);
    }
  }

  @Override
  public synchronized MessageQueue getQueue(final String identifier) throws MessageQueueException
  {
    if (_connectionPool == null)
    {
      throw new MessageQueueException(new IllegalStateException("The message queue service is not started"));
    }
    // Repeated calls with the same identifier return the same queue object.
    ActiveMQMessageQueue queue = _queues.get(identifier);
    if (queue == null)
    {
      queue = new ActiveMQMessageQueue(identifier, _connectionPool, _config);
      _queues.put(identifier, queue);
    }
    return queue;
  }

  /**
   * The pool of connections to the broker, for topic publishers and subscribers.
   */
  public ActiveMQConnectionPool getConnectionPool()
  {
    // Null before startup and after shutdown.
    return _connectionPool;
  }

  private void putAttributes(Element elem)
  {
    if (elem == null)
    {
      return;
    }
    NamedNodeMap attributes = elem.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Node attribute = attributes.item(i);
      // Attribute names become keys in the shared config map, replacing any earlier value for the
      // same name.
      _config.put(attribute.getNodeName(), attribute.getNodeValue());
    }
  }

  private void startHandlers() throws Exception
  {
    if (_handlersElem == null)
    {
      return;
    }
    // Finds handler elements at any depth below the handlers element, in document order.
    NodeList handlers = _handlersElem.getElementsByTagName(ActiveMQConstants.HANDLER);
    for (int i = 0; i < handlers.getLength(); i++)
    {
      Element handlerElem = (Element) handlers.item(i);
      String queueName = handlerElem.getAttribute(ActiveMQConstants.QUEUE);
      String handlerClass = handlerElem.getAttribute(ActiveMQConstants.HANDLER_CLASS);
      String threads = handlerElem.getAttribute(ActiveMQConstants.HANDLER_THREADS);
      // The handler class must be loadable here and have an accessible no-argument constructor,
      // otherwise startup fails.
      MessageQueueHandler handler = (MessageQueueHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
      // An empty thread count means one thread; "4" gives 4, and a value that is not a number
      // throws NumberFormatException, which ends startup.
      getQueue(queueName).setMessageHandler(handler, StringUtil.isEmpty(threads) ? 1 : Integer.parseInt(threads));
    }
  }
}
