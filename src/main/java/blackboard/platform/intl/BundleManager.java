/*
 * Declares the service that returns BbResourceBundles for a named bundle, a plug-in id or a proxy
 * tool id. Each kind has one form without a locale and one that takes a locale string. Every form
 * may throw the unchecked MissingResourceException.
 */
package blackboard.platform.intl;

import blackboard.persist.Id;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.util.MissingResourceException;

/**
 * Hands out the resource bundles of the installation, the plug-ins and the proxy tools.
 */
public interface BundleManager extends CorePlatformService, SingletonService
{
  public BbResourceBundle getBundle(String strBundleName) throws MissingResourceException;

  public BbResourceBundle getBundle(String strBundleName, String strLocale) throws MissingResourceException;

  public BbResourceBundle getPluginBundle(Id pluginId) throws MissingResourceException;

  public BbResourceBundle getPluginBundle(Id pluginId, String strLocale) throws MissingResourceException;

  public BbResourceBundle getProxyToolBundle(Id proxyToolId) throws MissingResourceException;

  public BbResourceBundle getProxyToolBundle(Id proxyToolId, String strLocale) throws MissingResourceException;
}
