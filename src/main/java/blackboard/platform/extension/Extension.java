package blackboard.platform.extension;

import blackboard.platform.extension.source.ExtensionSourceInfo;

import java.util.Properties;

/**
 * An Extension is a contribution to a particular {@link ExtensionPoint exention point},
 * which, in simple terms, is just a slot where other modules can plug components into your
 * application to add/replace/override functionality without needing to edit/compile your source.
 * Extension point should generally be defined as interfaces so that extension developers only
 * depend on those interfaces.
 */
public interface Extension extends ModuleContribution {

	/**
	 * @return The extension point that this extension is implementing.
	 */
	public ExtensionPoint getExtensionPoint();
	
	/**
	 * Create a new object instance from this declared extension.
	 * 
	 * @return A new object instance created according to the extension configuration.
	 * @throws ExtensionInstantiationException If any error occurs creating the object.
	 */
	public Object newInstance() throws ExtensionInstantiationException;
	
	/**
	 * @return The properties map for this extension.
	 */
	public Properties getProperties();
	
	/**
	 * @return True if this extension is from a plugin, false otherwise.
	 */
	public boolean isFromPlugin();
	
	/**
	 * If this extension is from a plugin, then returns information about the plugin.
	 * If this extension is not from a plugin, returns null.
	 * @return the plugin information, if this is a plugin extension.  null otherwise.
	 */
	public ExtensionPluginInfo getPluginInfo();

	/**
	 * @return who the extension comes from; null for extensions within the platform.
	 */
	public ExtensionSourceInfo getSourceInfo();

	/**
	 * @return True if one instance of this extension is shared by all its users.
	 */
	public boolean isSingleton();
	
}
