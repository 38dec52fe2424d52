package blackboard.platform.extension.service.impl;

import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.extension.ExtensionPluginInfo;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.impl.ExtensionDefinition;
import blackboard.platform.extension.impl.ExtensionImpl;
import blackboard.platform.extension.impl.ExtensionImplTemplate;
import blackboard.platform.extension.impl.ExtensionManager;
import blackboard.platform.extension.impl.ExtensionManagerImpl;
import blackboard.platform.extension.impl.ExtensionPointImpl;
import blackboard.platform.extension.impl.ExtensionPointTemplate;
import blackboard.platform.extension.impl.ExtensionTemplate;
import blackboard.platform.extension.impl.ModuleImpl;
import blackboard.platform.extension.impl.SimpleExtensionFactory;
import blackboard.platform.extension.impl.SingletonExtensionImpl;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builds Extension and ExtensionPoint objects from templates and stores them in per-module maps
 * held by the ExtensionManager. Lookups call Extension.newInstance every time, so what comes back
 * depends on each extension's factory.
 */
public class ExtensionRegistryImpl implements ExtensionRegistryExtender
{
  private final Log _log;
  private final ExtensionManager _extensionManager;

  /**
   * Creates a new ExtensionRegistryImpl instance
   *
   * @param extensionManager ExtensionManager used to get extension information
   */
  public ExtensionRegistryImpl(ExtensionManager extensionManager)
  {
    _log = LogServiceFactory.getInstance();
    _extensionManager = extensionManager;
  }

  /**
   * @see ExtensionRegistry#getExtensions(String)
   */
  @SuppressWarnings("unchecked")
  public Collection getExtensions(String extensionPointId)
  {
    return getExtensions(extensionPointId, false);
  }

  /**
   * @see ExtensionRegistry#getExtensions(String, boolean)
   */
  @SuppressWarnings("unchecked")
  public Collection getExtensions(String extensionPointId, boolean onlyTrusted)
  {
    ExtensionPoint point = _extensionManager.getExtensionPoint(extensionPointId);

    // An unknown extension point yields an empty collection, not null.
    if (point == null)
      return Collections.emptyList();

    Collection<Extension> extensions = point.getExtensions();
    ArrayList<Object> instances = new ArrayList<Object>(extensions.size());
    // Platform extensions always pass the trust check. Plugin extensions pass only when their
    // plugin is signed.
    for (Extension ex : extensions)
    {
      // Skip untrusted extensions
      if (onlyTrusted && ex.isFromPlugin() && !ex.getPluginInfo().isSigned())
        continue;

      Object instance = ex.newInstance();
      // Instances of the wrong type are logged and left out, so the result may hold fewer entries
      // than the point has extensions.
      if(point.getExtensionType().isAssignableFrom(instance.getClass()))
      {
        instances.add(instance);
      }
      else
      {
        _log.logWarning("Extension " + instance.getClass().getName() + " (" + ex.getUniqueIdentifier() +
                        ") does not implement expected extension point type " + point.getExtensionType().getName() +
                        ".  Extension will not be available.");
      }
    }

    return Collections.unmodifiableCollection(instances);
  }

  public Collection<String> getModuleIdentifiers(String extensionPointId)
  {
    List<String> identifiers = new ArrayList<String>();

    ExtensionPoint point = _extensionManager.getExtensionPoint(extensionPointId);


    if (point == null)
      return identifiers;


    Collection<Extension> extensions = point.getExtensions();

    for (Extension ex : extensions)
    {
      // Extensions are instantiated here only to check their type. The trust check is not applied.
      Object instance = ex.newInstance();
      if(point.getExtensionType().isAssignableFrom(instance.getClass()))
      {
        identifiers.add(ex.getModuleIdentifier());
      }
      else
      {
        _log.logWarning("Extension " + instance.getClass().getName() + " (" + ex.getUniqueIdentifier() +
                        ") does not implement expected extension point type " + point.getExtensionType().getName() +
                        ".  Extension will not be available.");
      }

    }

    return Collections.unmodifiableCollection(identifiers);
  }

  /**
   * @see ExtensionRegistry#getExtension(String)
   */
  @SuppressWarnings("unchecked")
  public <T> T getExtension(String extensionId)
  {
    Object o = getExtension(extensionId, false);
    T t = (T)o;
    return t;
  }

  /**
   * @see ExtensionRegistry#getExtension(String, boolean)
   */
  @SuppressWarnings("unchecked")
  public <T> T getExtension(String extensionId, boolean onlyTrusted)
  {
    Extension ex = _extensionManager.getExtension(extensionId);
    // Unknown IDs and, with onlyTrusted, unsigned plugin extensions both give null.
    if (ex == null)
      return null;
    else if (onlyTrusted && ex.isFromPlugin() && !ex.getPluginInfo().isSigned())
      return null;

    T instance = (T)ex.newInstance();
    if(ex.getExtensionPoint().getExtensionType().isAssignableFrom(instance.getClass()))
    {
      return instance;
    }
    else
    {
      _log.logWarning("Extension " + instance.getClass().getName() + " (" + ex.getUniqueIdentifier() +
                 ") does not implement expected extension point type " +
                 ex.getExtensionPoint().getExtensionType().getName() +
                 ".  Extension will not be available.");
    }

    return null;
  }

  /**
   * @see ExtensionRegistryExtender#addExtension(ExtensionTemplate)
   */
  public void addExtension(ExtensionTemplate t)
  {
    // a single platform extension fires its registered event immediately
    addExtension(t, null, getClass().getClassLoader(), true);
  }

  /**
   * @see ExtensionRegistryExtender#addPluginExtensions(List, ExtensionPluginInfo, ClassLoader)
   */
  public void addPluginExtensions(List<ExtensionTemplate> templates, ExtensionPluginInfo pluginInfo, ClassLoader loader)
  {
    // Only templates added without an exception are tracked, so events fire just for those.
    List<ExtensionTemplate> installedExts = new ArrayList<ExtensionTemplate>();

    for(ExtensionTemplate t : templates)
    {
      try
      {
        // A bad template is logged and skipped, and the remaining templates are still added.
        addExtension(t, pluginInfo, loader, false); // delay firing the extension registered event
        installedExts.add(t);
      }
      catch(Exception e)
      {
        _log.logError("Failed to register extension with ID " + t.getId() + " for " + pluginInfo.getUniqueHandle(), e);
      }
    }

    // Fire extension registered events as needed.
    ExtensionLifecycleListenerHelper eventHelper =
      ExtensionLifecycleListenerHelper.Factory.getInstance();
    // Events fire only after every template is in place, so a listener can already look up any
    // extension of the same plugin.
    for (ExtensionTemplate template : installedExts)
    {
      // Only fire events for extensions, not for extension points.
      if (template instanceof ExtensionPointTemplate)
        continue;
      ExtensionImplTemplate implTemplate = (ExtensionImplTemplate)template;
      // Example: module "m" and id "x" give "m.x".
      String qualifiedId = implTemplate.getModule() + '.' + implTemplate.getId();
      // The helper may queue this instead of delivering it now.
      eventHelper.fireExtensionRegisteredEvent(implTemplate.getPoint(), qualifiedId);
    }
  }

  /**
   * Internal method for defining an extension.  If the passed-in Extension ID and
   * module identifier already exists, the extension will be replaced.
   *
   * @param template the extension template to convert to an Extension object
   * @param pluginInfo information about the plugin from which the extension comes or NULL for
   *                   extensions within the platform
   * @param cl the ClassLoader used to instantiate the extension or its factory
   * @param sendRegisteredEventNow Whether to send an Extension registered event immediately.
   *                               Sending events immediately is only desirable if this
   *                               method is only going to be called once in a single logical unit
   */
  private void addExtension(ExtensionTemplate template, ExtensionPluginInfo pluginInfo, ClassLoader cl,
                            boolean sendRegisteredEventNow)
  {
    if(template instanceof ExtensionPointTemplate)
    {
      // Extension points never fire registered events.
      addExtensionPoint((ExtensionPointTemplate)template, cl);
    }
    else
    {
      addExtensionImpl((ExtensionImplTemplate)template, pluginInfo, cl, sendRegisteredEventNow);
    }
  }

  /**
   * Internal method for converting an ExtensionPointTemplate into an actual
   * ExtensionPoint object.  Adds it to the appropriate ModuleImpl.
   *
   * @param template the ExtensionPointTemplate to convert to an ExtensionPoint
   * @param loader the ClassLoader used to instantiate the ExtensionPoint
   */
  private void addExtensionPoint(ExtensionPointTemplate template, ClassLoader loader)
  {
    ExtensionPointImpl exp = null;
    String id = template.getId();

    try
    {
      final Class<?> type = loader.loadClass(template.getClassName());
      // An unlicensed or missing type leaves exp null, and the point is skipped without an error.
      if (isLicensed(type))
        exp = new ExtensionPointImpl(_extensionManager, template.getModule(), id, type);
      else
      {
        _log.logInfo("Extension point " + template.getModule() + '.' + id +
                     " will not be registered due to licensing.");
      }
    }
    catch(ClassNotFoundException err)
    {
      _log.logDebug("Extension point type " + template.getClassName() + " not found. " +
            "Extension point " + id + " will not be registered: ", err);
      // this will bail out below
    }

    if(null == exp)
      return;

    ModuleImpl module = getModule(template.getModule());
    // A second registration with the same type name is ignored, keeping the first. A different
    // type name throws, which addPluginExtensions logs and skips. Names are compared, not Class
    // objects, so the same interface from two loaders counts as a match.
    ExtensionPoint expImpl = module.getExtensionPoint(exp.getModuleIdentifier());
    if(expImpl != null)
    {
      if(StringUtil.isEqual(expImpl.getExtensionType().getName(), exp.getExtensionType().getName()))
        return;
      else
        throw new RuntimeException("Extension registration for mixed interfaces has occurred :" + id);
    }

    // Synchronizing against the module is not optimal, but it's much less likely that two
    // threads are going to fight over the *same* module (they tend to be grouped by plugin).
    // If you find otherwise, make sure you also sync the ModuleImpl.getExtensionPoint() so that this
    // isn't a total waste of time.
    synchronized(module)
    {
      module.getExtensionPoints().put(exp.getModuleIdentifier(), exp);
    }
  }

  /**
   * Internal method for converting an ExtensionImplTemplate into an actual
   * ExtensionImpl object (well, implementation of ExtensionImpl to be exact).
   * Adds it to the appropriate ModuleImpl.
   *
   * @param template The ExtensionImplTemplate to convert to an ExtensionImpl
   * @param pluginInfo information about the plugin from which the extension comes or NULL for
   *                   extensions within the platform
   * @param loader The ClassLoader used to instantiate the ExtensionImpl or its factory
   * @param sendRegisteredEventNow Whether to send an Extension registered event immediately.
   *                               Sending events immediately is only desirable if this
   *                               method is only going to be called once in a single logical unit
   */
  private void addExtensionImpl(ExtensionImplTemplate template, ExtensionPluginInfo pluginInfo, ClassLoader loader,
                                boolean sendRegisteredEventNow)
  {
    ExtensionFactory<?> factory = null;
    boolean licensed = true;
    String id = template.getId();
    String className = template.getClassName();

    // Both paths leave factory null when the class cannot be loaded, cannot be instantiated or is
    // unlicensed. Load errors are logged only at debug level.
    if(template.isUseFactory())
    {
      try
      {
        Class<?> factoryClass = loader.loadClass(className);
        if (isLicensed(factoryClass))
          factory = (ExtensionFactory) factoryClass.newInstance();
        else
          licensed = false;
      }
      catch(Throwable err)
      {
        ExceptionUtil.checkForThreadDeath(err);
        _log.logDebug("Extension point type " + className + " could not be " +
          "initialized. Extension " + id + " will not be registered: ", err);
      }
    }
    else // simple extension
    {
      try
      {
        Class<?> extensionClass = loader.loadClass(className);
        if (isLicensed(extensionClass))
          factory = new SimpleExtensionFactory(extensionClass);
        else
          licensed = false;
      }
      catch(Throwable err)
      {
        ExceptionUtil.checkForThreadDeath(err);
        _log.logDebug("Extension point type " + className + " could not be " +
          "initialized. Extension " + id + " will not be registered: ", err);
      }
    }

    // Licensing is logged separately from load errors; both leave the extension unregistered.
    if (!licensed)
    {
      _log.logInfo("Extension " + template.getModule() + '.' + id +
                   " will not be registered due to licensing.");
    }

    // factory should not be null now unless there was an error
    if(factory != null)
    {
      // An existing extension under the same module identifier is replaced by the put below.
      ExtensionDefinition ex =
        new ExtensionImpl(_extensionManager, template.getModule(), id, template.getPoint(), factory,
                          template.getConfig(), pluginInfo);

      // singleton?
      if(template.isSingleton())
      {
        ex = new SingletonExtensionImpl(ex);
      }

      ModuleImpl module = getModule(template.getModule());

      // See above
      synchronized(module)
      {
        module.getExtensions().put(ex.getModuleIdentifier(), ex);
        _extensionManager.addModule(module);
      }

      // Fires only after the extension is stored, so a listener can already look it up.
      if (sendRegisteredEventNow)
      {
        ExtensionLifecycleListenerHelper eventHelper = ExtensionLifecycleListenerHelper.Factory.getInstance();
        String qualifiedId = template.getModule() + '.' + id;
        eventHelper.fireExtensionRegisteredEvent(template.getPoint(), qualifiedId);
      }
    }
  }

  /**
   * @see ExtensionRegistryExtender#removeExtension(String, String)
   */
  public void removeExtension(String moduleName, String id)
  {
    ModuleImpl module = getModule(moduleName);
    Map<String, ExtensionDefinition> edMap = module.getExtensions();
    synchronized(edMap)
    {
      // The extension leaves the module map and the manager together under the map lock. The cast
      // requires the manager to be an ExtensionManagerImpl.
      ExtensionDefinition ed = edMap.remove(id);
      ((ExtensionManagerImpl)_extensionManager).removeExtension(ed);
    }
  }

  /**
   * @see ExtensionRegistryExtender#removePluginExtension(String, String, String)
   */
  public void removePluginExtension(String pid, String moduleName, String id)
  {
    // No concept of a plugin in this implementation.  Just remove by module and ID
    removeExtension(moduleName, id);
  }

  /**
   * Return the ModuleImpl for the specified module name. Never returns null.
   *
   * @param moduleName the name of the module to get
   * @return the ModuleImpl for the specified module name
   */
  private ModuleImpl getModule(String moduleName)
  {
    // Quick check, minimize synchronization
    ModuleImpl module = (ModuleImpl)_extensionManager.getModule(moduleName);

    // If not found, create the ModuleImpl
    if(module == null)
    {
      // Create and register the new module while holding the manager lock
      synchronized(_extensionManager)
      {
        // A new module is added to the manager at once, so later calls find it through the quick
        // check.
        module = (ModuleImpl)_extensionManager.getModule(moduleName);
        if(module == null)
        {
          module = new ModuleImpl(moduleName);
          _extensionManager.addModule(module);
        }
      }
    }

    return module;
  }

  /**
   * Indicates whether a class is licensed.
   * @param type Class to check.
   * @return <code>true</code> if the class is licensed.
   */
  private boolean isLicensed(Class<?> type)
  {
    // Licensing is decided per class: the interface for extension points, the factory class for
    // factory-based extensions, and otherwise the extension class.
    return LicenseManagerFactory.getInstance().isLicensed(type);
  }
}
