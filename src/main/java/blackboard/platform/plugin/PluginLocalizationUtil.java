package blackboard.platform.plugin;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.MissingResourceException;

/**
 * Finds the resource bundles of plug-ins.
 */
public class PluginLocalizationUtil
{
  /**
   * Returns the bundle of the plug-in with the vendor id and handle, in the current locale.
   *
   * @throws MissingResourceException If there is no such plug-in or it has no bundle.
   */
  public static BbResourceBundle get(String vendorId, String handle) throws MissingResourceException
  {
    PlugIn plugIn = PlugInManagerFactory.getInstance().getPlugIn(vendorId, handle);
    if (plugIn == null)
    {
      throw new MissingResourceException("No plug-in " + vendorId + "-" + handle, PluginLocalizationUtil.class.getName(), handle);
    }
    return BundleManagerFactory.getInstance().getPluginBundle(plugIn.getId());
  }
}
