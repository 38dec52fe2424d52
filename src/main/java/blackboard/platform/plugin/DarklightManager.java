/*
 * Reports a feature as enabled when any extension registered at the darklight extension point
 * returns that exact feature id.
 */
package blackboard.platform.plugin;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.util.StringUtil;

import java.util.Collection;

public class DarklightManager
{
  protected static final String EXTENSION_POINT = "blackboard.platform.darklightFeature";

  public static boolean isFeatureEnabled(String featureId)
  {
    // An empty id returns false without querying the registry.
    if(StringUtil.isEmpty(featureId))
    {
      return false;
    }

    Collection<DarklightFeature> features = ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT, true);

    for(DarklightFeature feature : features)
    {
      // Calling equals on the requested id means an extension returning a null id simply does not
      // match.
      if(featureId.equals(feature.getFeatureId()))
      {
        return true;
      }
    }

    return false;
  }
}
