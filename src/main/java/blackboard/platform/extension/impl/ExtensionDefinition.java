package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;

/**
 * The point is held as a unique-id string and resolved through the manager only when asked.
 */
public interface ExtensionDefinition extends Extension {

	/**
	 * @return The composite (namespace + id) unique id of the extension point 
	 * that this extension is implementing.
	 */
	public String getExtensionPointIdentifier();

}
