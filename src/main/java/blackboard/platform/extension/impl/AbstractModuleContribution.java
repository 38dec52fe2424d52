/*
 * Holds the manager, namespace and local id shared by extensions and extension points, and fixes
 * the composite unique id once at construction. The owning module is not stored: getModule looks
 * it up by namespace on each call, so it is null until that module is added to the manager.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.Module;
import blackboard.platform.extension.ModuleContribution;

/**
 * A base implementation of the {@link ModuleContribution} interface.
 */
public abstract class AbstractModuleContribution implements ModuleContribution {

	private final ExtensionManager _extensionManager;
	private final String _namespace;
	private final String _moduleIdentifier;
	private final String _uniqueIdentifier;
	
	public AbstractModuleContribution(ExtensionManager manager, String namespace, String moduleId)
	{
		_extensionManager = manager;
		_namespace = namespace;
		_moduleIdentifier = moduleId;
		// For namespace "x.y" and module id "z" this gives "x.y.z", the form
		// AbstractExtensionManager splits back at the last dot.
		_uniqueIdentifier = ExtensionUtil.getUniqueIdentifier(_namespace, _moduleIdentifier);
	}
	
	protected ExtensionManager getExtensionManager()
	{
		return _extensionManager;
	}
	
	public Module getModule()
	{
		return getExtensionManager().getModule(_namespace);
	}

	public String getModuleIdentifier()
	{
		return _moduleIdentifier;
	}

	public String getUniqueIdentifier()
	{
		return _uniqueIdentifier;
	}

}
