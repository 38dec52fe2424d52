package blackboard.persist.navigation;

import blackboard.persist.navigation.impl.ToolSettingsManagerImpl;

/**
 * This is a factory which provides an instance of a ToolSettingsManager
 */
public class ToolSettingsManagerFactory
{
  public static ToolSettingsManager getInstance()
  {
    return new ToolSettingsManagerImpl();
  }
}
