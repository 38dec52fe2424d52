/*
 * Keeps one extension class loader per plugin handle, built over the plugin's webapp directory,
 * and passes plugin extension templates together with that loader to the extension registry.
 * registerExtensions is the entry point and fills the shared map through getExtensionClassLoader.
 * removeWebApp closes and drops the map entry stored under the key it is given. init and
 * registerWebApp do nothing, and getWorkingDir returns the configured Blackboard directory for
 * every context path. Every read and write of the map happens while holding the map's own lock.
 */
package blackboard.platform.servlet;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.ExtensionPluginInfo;
import blackboard.platform.extension.impl.ExtensionTemplate;
import blackboard.platform.extension.service.ExtensionClassLoader;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.extension.service.impl.ExtensionRegistryExtender;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;

/**
 * default implementation of ContainerAdapter.
 */
public class NullContainerAdapter implements ContainerAdapter
{
  public void init(ServletConfig cfg)
  {
  }

  public void registerWebApp(File dir,  String contextPath)
  {
    // no-op;
  }

  public void removeWebApp(File dir, String contextPath)
  {
    // Release the class loader held for this web app, if any.
    synchronized(_pluginClassLoaders)
    {
      ExtensionClassLoader classLoader = _pluginClassLoaders.get(contextPath);
      if(classLoader != null)
      {
        // The loader's jars are closed before its map entry is removed, and both steps happen
        // under the lock.
        classLoader.closeJars();
        _pluginClassLoaders.remove(contextPath);
      }
    }
  }

  public File getWorkingDir(String contextPath)
  {
    return ConfigurationServiceFactory.getInstance().getBlackboardDir();
  }

  public void registerExtensions(List<ExtensionTemplate> templates, ExtensionPluginInfo pluginInfo)
  {
    ExtensionRegistryExtender extSvc = (ExtensionRegistryExtender) ExtensionRegistryFactory.getInstance();
    extSvc.addPluginExtensions(templates, pluginInfo, getExtensionClassLoader(pluginInfo));
  }

  /**
   * Returns the cached class loader for the plugin, creating one over its webapp directory if needed.
   * @param pluginInfo the plugin to get the class loader for
   * @return ExtensionClassLoader for the given plugin
   */
  private ExtensionClassLoader getExtensionClassLoader(ExtensionPluginInfo pluginInfo)
  {
    final String pid = pluginInfo.getUniqueHandle();

    synchronized(_pluginClassLoaders)
    {
      if (_pluginClassLoaders.containsKey(pid))
        return _pluginClassLoaders.get(pid);
    }

    // The loader is built outside the lock, so two threads can each build one for the same handle;
    // the second locked block settles which one is kept.
    ExtensionClassLoader cl = AccessController.doPrivileged(new PrivilegedAction<ExtensionClassLoader>()
    {
      public ExtensionClassLoader run()
      {
        return new ExtensionClassLoader(Thread.currentThread().getContextClassLoader(), pluginInfo.getWebappDir(), pid);
      }
    });

    synchronized(_pluginClassLoaders)
    {
      ExtensionClassLoader existing = _pluginClassLoaders.get(pid);
      // If another thread stored a loader in the meantime, that one is kept. This thread's loader
      // has its jars closed and the stored loader is returned, so each handle ends up with a
      // single loader.
      if (existing != null)
      {
        cl.closeJars();
        return existing;
      }
      _pluginClassLoaders.put(pid, cl);
    }
    return cl;
  }

  private final Map<String,ExtensionClassLoader>  _pluginClassLoaders = new HashMap<String,ExtensionClassLoader>();

}
