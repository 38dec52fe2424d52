package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.source.ExtensionSource;

/**
 * The point is held as a unique-id string and resolved through the manager only when asked.
 */
public interface ExtensionDefinition extends Extension {

	/**
	 * @return The composite (namespace + id) unique id of the extension point 
	 * that this extension is implementing.
	 */
	public String getExtensionPointIdentifier();

	/**
	 * @return the source the extension was loaded from, or null when it was not kept.
	 */
	public ExtensionSource getSource();

	/**
	 * @return the template the extension was made from, or null when it was not kept.
	 */
	public ExtensionImplTemplate getTemplate();

}
