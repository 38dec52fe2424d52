package blackboard.platform.intl;

import blackboard.persist.Id;

import java.io.File;

/**
 * BundleManager with access to the bundle files and the bundle cache.
 */
public interface BundleManagerEx extends BundleManager
{
  public File getBundleFile(String bundleName, BbLocale locale);

  public File getBundleDir(BbLocale locale);

  public File getCollabBundleDir(BbLocale locale);

  public File getPluginBundleDir(BbLocale locale);

  public void uncacheBundle(String strBundleName, String strLocale);

  public void uncachePluginBundle(Id pluginId, String strLocale);
}
