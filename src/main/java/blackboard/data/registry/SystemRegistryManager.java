/*
 * Gives registry access to callers as an object that can be obtained through a factory rather than
 * through static calls. Each getter and setter forwards its key and value, or its default,
 * unchanged to the matching SystemRegistryUtil method and returns that result.
 */
package blackboard.data.registry;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;

/**
 * A class to encapsulate calls to the system registry.
 */
public class SystemRegistryManager
{
  /**
   * The single instance is created when the class loads and handed to SingletonFactory. Because
   * every method only forwards to SystemRegistryUtil, the instance holds no state of its own.
   */
  public static final IFactory<SystemRegistryManager> Factory = SingletonFactory.getFactory(new SystemRegistryManager());

  public boolean getBoolean(String key, boolean defaultValue)
  {
    return SystemRegistryUtil.getBoolean(key, defaultValue);
  }

  public void setBoolean(String key, boolean value)
  {
    SystemRegistryUtil.setBoolean(key, value);
  }

  public String getString(String key, String defaultValue)
  {
    return SystemRegistryUtil.getString(key, defaultValue);
  }

  public String getVarLengthString(String key, String defaultValue)
  {
    return SystemRegistryUtil.getVarLengthString(key, defaultValue);
  }

  public String getRawString(String key, String defaultValue)
  {
    return SystemRegistryUtil.getRawString(key, defaultValue);
  }

  public String getPersistentString(String key, String defaultValue)
  {
    return SystemRegistryUtil.getPersistentString(key, defaultValue);
  }

  public void setString(String key, String value)
  {
    SystemRegistryUtil.setString(key, value);
  }

  public void setVarLengthString(String key, String value)
  {
    SystemRegistryUtil.setVarLengthString(key, value);
  }
}
