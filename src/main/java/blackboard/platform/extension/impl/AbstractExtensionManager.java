/*
 * Resolves a composite id by splitting it at its last dot into namespace and local id. It then
 * finds the module through the subclass's getModule and asks that module for the local id,
 * returning null when no module owns the namespace.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.Module;

/**
 * Provides implementations of {@link ExtensionManager} methods so that implementations 
 * don't have to all implement the same thing.
 */
public abstract class AbstractExtensionManager implements ExtensionManager {

	/* (non-Javadoc)
	 * @see blackboard.platform.extension.impl.ExtensionManager#getExtensionPoint(java.lang.String)
	 */
	public ExtensionPoint getExtensionPoint(String uniqueId)
	{
		// An id with no dot makes ExtensionUtil throw IllegalArgumentException here, so such ids
		// fail instead of returning null; for "a.b.c" the namespace is "a.b" and the local id is
		// "c".
		String namespace = ExtensionUtil.getNamespace(uniqueId);
		Module m = getModule(namespace);
		if (m == null)
		{
			return null;
		}
		String moduleId = ExtensionUtil.getModuleIdentifier(uniqueId);
		return m.getExtensionPoint(moduleId);
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.extension.impl.ExtensionManager#getExtension(java.lang.String)
	 */
	public Extension getExtension(String uniqueId)
	{
		String namespace = ExtensionUtil.getNamespace(uniqueId);
		Module m = getModule(namespace);
		if (m == null)
		{
			return null;
		}
		String moduleId = ExtensionUtil.getModuleIdentifier(uniqueId);
		return m.getExtension(moduleId);
	}
}
