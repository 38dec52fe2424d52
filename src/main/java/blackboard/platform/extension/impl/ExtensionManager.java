package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.Module;

import java.util.Collection;

/**
 * Provides access to modules and extension storage and retrieval.
 */
public interface ExtensionManager {

    /**
     * Get the module object which represents the namespace. 
     * 
     * @param namespace The namespace whose info we want.
     * @return A module object representing the namespace, containing extensions, etc. May return null if not found.
     */
    public Module getModule(String namespace);

    /**
     * Get the extension point with the specified unique id. Unique ids are created by
     * prefixing the module namespace onto the point identifier.
     * 
     * @param uniqueId Namespace plus id.
     * @return A corresponding extension point object, or null if it isnt registered.
     */
    public ExtensionPoint getExtensionPoint(String uniqueId);
    
    /**
     * Get the extension with the specified unique id. Unique ids are created by
     * prefixing the module namespace onto the extension identifier.
     * 
     * @param uniqueId Namespace plus id.
     * @return A corresfponding extension object, or null if not found.
     */
    public Extension getExtension(String uniqueId);
    
    /**
     * @param extensionPoint An extension point unique identifier.
     * @return The collection of extensions registered for the extension point. This
     * collection is not guaranteed to be ordered and re-ordering it will have no effect.
     */
    public Collection<Extension> getExtensions(String extensionPoint);
	
	/**
	 * Add a module to this manager.
	 * 
	 * @param m A new module definition to add.
	 */
	public void addModule(ModuleDefinition m);
}
