package blackboard.platform.authentication.impl;

import blackboard.base.InitializationException;
import blackboard.platform.authentication.EventType;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Properties;

/**
 * Reads config/internal/authentication.properties once, when the class is initialised. The key
 * auth.log.event.&lt;event type&gt; (e.g. auth.log.event.Info=false) turns the database log of an
 * event type off; an event type without a key, or with no file, is logged.
 */
public class AuthenticationConfigProperties
{
  private static final String LOG_EVENT_PREFIX = "auth.log.event.";

  private static Properties _properties = new Properties();

  static
  {
    try
    {
      File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir() + File.separator + "config"
                           + File.separator + "internal" + File.separator, "authentication.properties");
      if (file.exists())
      {
        _properties = FileUtil.loadPropertiesFromFile(file);
      }
    }
    catch (InitializationException e)
    {
      LogServiceFactory.getInstance().getDefaultLog().logError("Error Retrieving authentication.properties file.", e);
    }
  }

  /**
   * @return true if events of the type get a row in the authentication log table
   */
  public static boolean logEvent(EventType eventType)
  {
    return !"false".equalsIgnoreCase(_properties.getProperty(LOG_EVENT_PREFIX + eventType.name(), "true").trim());
  }
}
