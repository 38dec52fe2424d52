package blackboard.platform.extension.service.impl;

import blackboard.base.InitializationException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.extension.ExtensionPluginInfo;
import blackboard.platform.extension.impl.ExtensionManager;
import blackboard.platform.extension.impl.ExtensionManagerImpl;
import blackboard.platform.extension.impl.ExtensionTemplate;
import blackboard.platform.extension.impl.ModuleXmlParser;
import blackboard.platform.extension.service.ExtensionRegistry;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.List;

/**
 * Service wrapper that builds the registry from module XML files in serviceInit. It then forwards
 * every call to the ExtensionRegistryImpl created there. Calls made before serviceInit throw
 * NullPointerException, because _extensionRegistry is still null.
 */
public class ExtensionRegistryService implements ExtensionRegistry, ExtensionRegistryExtender, CorePlatformService,
                                                 SingletonService
{
  private static final String SERVICE_PARAM_PREFIX = "blackboard.service.extension.param.";
  /**
   * Example: MODULE_DIRECTORY is "blackboard.service.extension.param.moduledir", a path relative
   * to the Blackboard home directory.
   */
  protected static final String MODULE_DIRECTORY = SERVICE_PARAM_PREFIX + "moduledir";
  private static final String LIFECYCLE_PARAM = SERVICE_PARAM_PREFIX + "lifecycle.events";

  protected ExtensionRegistryExtender _extensionRegistry;
  private boolean _fireLifecycleEvents;

  /**
   * This filter finds all extension descriptor XML files
   */
  private static final class ModuleFilter implements FileFilter
  {
    public boolean accept(File pathname)
    {
      // Accepts only readable regular files whose name ends exactly in "-module.xml",
      // case-sensitive. For example, "core-module.xml" matches.
      return pathname.isFile() && pathname.canRead() &&
             pathname.getName().endsWith("-module.xml");
    }
  }

  /**
   * Prepares and initializes the extension registry by loading extension definitions from
   * XML files.
   */
  public void serviceInit(ConfigurationService config) throws InitializationException
  {
    try
    {
      // Instantiate ExtensionManager for this VM
      ExtensionManager extensionManager = new ExtensionManagerImpl();
      _extensionRegistry = new ExtensionRegistryImpl(extensionManager);

      // Get path to main module folder
      File dir = new File(config.getBlackboardDir(), config.getBbProperty(MODULE_DIRECTORY));

      // Read XML files from config directory
      ModuleXmlParser parser = new ModuleXmlParser(extensionManager, _extensionRegistry);

      // Parsing runs before lifecycle events can be delivered. The helper queues any registered
      // events until serviceStartup.
      loadModules(dir, parser);

      // Boolean.valueOf treats anything but "true" (any case) as false, and the setting defaults
      // to false. When false, serviceStartup never starts the helper, so registered events stay
      // queued and are never delivered.
      _fireLifecycleEvents = Boolean.valueOf(config.getBbProperty(LIFECYCLE_PARAM, "false"));
    }
    catch(Exception err)
    {
      // Any failure aborts initialization, including a missing module directory or a module file
      // that fails to parse.
      throw new InitializationException(err);
    }
  }

  /**
   * Loads all the modules from the specified directory.
   *
   * @param dir Directory to hold all modules (<code>&lt;module&gt;-module.xml</code> files).
   * @param parser Parser used to parse the modules from the files.
   * @throws Exception Any error that occurs.
   */
  protected void loadModules(File dir, ModuleXmlParser parser) throws Exception
  {
    // listFiles returns null for a missing or unreadable directory, which makes the loop throw.
    // The file order is not specified, so modules are parsed in no guaranteed order.
    File[] moduleFiles = dir.listFiles(new ModuleFilter());
    for(File moduleFile : moduleFiles)
    {
      parser.parse(moduleFile);
    }
  }

  public Class<?> getServiceInterface()
  {
    return ExtensionRegistry.class;
  }

  public void serviceShutdown()
  {
  }

  /**
   * Starts the service.
   */
  public void serviceStartup()
  {
    if (_fireLifecycleEvents)
    {
      // Allow proper extensionRegistered events to be sent.
      ExtensionLifecycleListenerHelper.Factory.getInstance().serviceFrameworkStarted();
    }
  }

  /**
   * @see ExtensionRegistry#getExtensions(String)
   */
  @SuppressWarnings("unchecked")
  public Collection getExtensions(String extensionPointId)
  {
    return _extensionRegistry.getExtensions(extensionPointId);
  }

  /**
   * @see ExtensionRegistry#getExtensions(String, boolean)
   */
  @SuppressWarnings("unchecked")
  public Collection getExtensions(String extensionPointId, boolean onlyTrusted)
  {
    return _extensionRegistry.getExtensions(extensionPointId, onlyTrusted);
  }

  /**
   * Gets the module identifiers for all extensions which implement the specified extension point.
   *
   * @param extensionPointId the unique identifier for the extension point supported
   *                         by the extensions to find.
   * @return an unmodifiable Collection of String module identifiers.
   *
   * @see blackboard.platform.extension.Extension#getModuleIdentifier()
   */
  public Collection<String> getModuleIdentifiers(String extensionPointId)
  {
    return _extensionRegistry.getModuleIdentifiers(extensionPointId);
  }

  /**
   * @see ExtensionRegistry#getExtension(String)
   */
  public <T> T getExtension(String extensionId)
  {
    return _extensionRegistry.getExtension(extensionId);
  }

  /**
   * @see ExtensionRegistry#getExtension(String, boolean)
   */
  public <T> T getExtension(String extensionId, boolean onlyTrusted)
  {
    return _extensionRegistry.getExtension(extensionId, onlyTrusted);
  }

  /**
   * @see ExtensionRegistryExtender#addExtension(ExtensionTemplate)
   */
  public void addExtension(ExtensionTemplate template)
  {
    _extensionRegistry.addExtension(template);
  }

  /**
   * @see ExtensionRegistryExtender#addPluginExtensions(List, ExtensionPluginInfo, ClassLoader)
   */
  public void addPluginExtensions(List<ExtensionTemplate> templates, ExtensionPluginInfo pluginInfo, ClassLoader loader)
  {
    _extensionRegistry.addPluginExtensions(templates, pluginInfo, loader);
  }

  /**
   * @see ExtensionRegistryExtender#removeExtension(String, String)
   */
  public void removeExtension(String moduleName, String id)
  {
    _extensionRegistry.removeExtension(moduleName, id);
  }

  /**
   * @see ExtensionRegistryExtender#removePluginExtension(String, String, String)
   */
  public void removePluginExtension(String pid, String moduleName, String id)
  {
    _extensionRegistry.removePluginExtension(pid, moduleName, id);
  }
}
