package blackboard.platform.extension;

/**
 * A Module is a collection of extension points.
 * 
 * @see ExtensionPoint
 */
public interface Module {
	
	/**
	 * @return The namespace to which extensions of this module are registered.
	 */
	public String getNamespace();

	/**
	 * Get a specific extension point by name.
	 * 
	 * @param extensionPoint The extension point name.
	 * @return The corresponding ExtensionPoint instance, or null if none exists.
	 */
	public ExtensionPoint getExtensionPoint(String extensionPoint);
	
	/**
	 * Get a specific extension.
	 * 
	 * @param extension The extension name.
	 * @return The corresponding Extension instance, or null if none exits.
	 */
	public Extension getExtension(String extension);
}
