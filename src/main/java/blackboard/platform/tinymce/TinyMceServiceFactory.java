/*
 * Picks the TinyMceService to use: the first extension registered at the extension point, or a new
 * NullTinyMceService on each call when none is registered.
 */
package blackboard.platform.tinymce;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class TinyMceServiceFactory {
	
	private static final String EXTENSION_POINT = "blackboard.platform.tinyMceService";
	
	public static TinyMceService getInstance() {
		Collection<TinyMceService> extensions = ExtensionRegistryFactory.getInstance().
				getExtensions(EXTENSION_POINT, true);
		if (!extensions.isEmpty()) {
			return extensions.iterator().next();
		}
        // The fallback reports the editor as unavailable and hands most inputs back unchanged.
        return new NullTinyMceService();
	}

}
