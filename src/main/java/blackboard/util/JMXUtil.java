package blackboard.util;

import blackboard.platform.log.LogServiceFactory;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * JMX helpers.
 */
public class JMXUtil
{
  /** The JMX domain of the application's beans. */
  private static final String DOMAIN = "platform";

  /**
   * Registers the bean with the platform MBean server as &lt;domain&gt;:type=&lt;name&gt;, exposing
   * the given interface; a bean of that name already there is replaced. A failure is only logged.
   */
  public static <T> void registerLearnJmxBean(String name, T bean, Class<T> mbeanInterface)
  {
    try
    {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      ObjectName objectName = new ObjectName(DOMAIN + ":type=" + name);
      if (server.isRegistered(objectName))
        server.unregisterMBean(objectName);
      server.registerMBean(new StandardMBean(bean, mbeanInterface), objectName);
    }
    catch (JMException e)
    {
      LogServiceFactory.getInstance().logError("Unable to register JMX bean " + name, e);
    }
  }
}
