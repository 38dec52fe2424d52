package blackboard.platform.extension.service.impl;

import blackboard.platform.extension.ExtensionPluginInfo;
import blackboard.platform.extension.impl.ExtensionTemplate;
import blackboard.platform.extension.service.ExtensionRegistry;

import java.util.List;

/**
 * Interface to extend the ExtensionRegistry to allow loaders to update the registry.
 */
public interface ExtensionRegistryExtender extends ExtensionRegistry
{
  /**
   * Adds the specified extension. 
   *
   * @param extension The extension to add.
   */
  public void addExtension(ExtensionTemplate extension);
  
  /**
   * Adds the specified list of extensions for the specified plugin.
   *
   * @param extensions the list of extensions to add.
   * @param pluginInfo The plugin info associated with the extensions being added.
   * @param loader The class loader associated with the extensions being added.
   */
  public void addPluginExtensions(List<ExtensionTemplate> extensions, ExtensionPluginInfo pluginInfo, ClassLoader loader);
  
  /**
   * Removes the specified extension from the registry.
   *
   * @param module the extension module
   * @param extensionId the extension id
   */
  public void removeExtension(String module, String extensionId);

  /**
   * Remove the plugin info.
   * 
   * @param pluginHandle the handle of the plugin to remove
   * @param pluginVersionId the version of the plugin
   * @param extensionId the id of the extension
   */
  public void removePluginExtension(String pluginHandle, String pluginVersionId, String extensionId);


}
