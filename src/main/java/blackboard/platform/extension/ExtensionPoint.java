package blackboard.platform.extension;

import java.util.Collection;

/**
 * @see {@link Extension}
 */
public interface ExtensionPoint extends ModuleContribution {

	/**
	 * @return The collection of extensions currently provided for the extension point.
	 */
	public Collection<Extension> getExtensions();
	
	/**
	 * @return The type of this extension.
	 */
	public Class<?> getExtensionType();
}
