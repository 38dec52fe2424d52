package blackboard.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Reads the service keys out of the services configuration. A service with key &lt;key&gt; is
 * named by <code>blackboard.service.name.&lt;key&gt;</code>; its start order is the integer
 * <code>blackboard.service.initlevel.&lt;key&gt;</code> (lower first; a service without one comes
 * last). The configuration service (key <code>config</code>) is started apart and is not listed.
 */
public class ServiceConfigUtil
{
  private static final String NAME_PREFIX = "blackboard.service.name.";
  private static final String INIT_LEVEL_PREFIX = "blackboard.service.initlevel.";
  private static final String CONFIG_KEY = "config";

  private final Properties _config;

  public ServiceConfigUtil(Properties config)
  {
    _config = config;
  }

  /**
   * Returns the service keys in start order; keys of the same level are ordered by name.
   */
  public List<String> getServiceKeysByInitLevel()
  {
    List<String> keys = new ArrayList<String>();
    for (String property : _config.stringPropertyNames())
    {
      if (property.startsWith(NAME_PREFIX))
      {
        String key = property.substring(NAME_PREFIX.length());
        if (!key.equals(CONFIG_KEY))
          keys.add(key);
      }
    }
    Collections.sort(keys, new Comparator<String>()
    {
      @Override
      public int compare(String key1, String key2)
      {
        int diff = Integer.compare(getInitLevel(key1), getInitLevel(key2));
        return diff != 0 ? diff : key1.compareTo(key2);
      }
    });
    return keys;
  }

  private int getInitLevel(String key)
  {
    String level = _config.getProperty(INIT_LEVEL_PREFIX + key);
    return level == null ? Integer.MAX_VALUE : Integer.parseInt(level.trim());
  }
}
