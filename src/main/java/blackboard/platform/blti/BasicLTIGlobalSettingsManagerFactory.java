/*
 * Builds one plain implementation at class load; unlike the other manager factories in this
 * package, it applies no transaction wrapper.
 */
package blackboard.platform.blti;

import blackboard.platform.blti.impl.BasicLTIGlobalSettingsManagerImpl;

public class BasicLTIGlobalSettingsManagerFactory
{
  private static final BasicLTIGlobalSettingsManager _instance = new BasicLTIGlobalSettingsManagerImpl();

  public static BasicLTIGlobalSettingsManager getInstance() { return _instance; }
}
