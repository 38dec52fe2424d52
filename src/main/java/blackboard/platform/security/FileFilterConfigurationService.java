/*
 * Looks up the file filter configuration registered under one extension point name and returns it
 * as a FileFilterConfiguration.
 */
package blackboard.platform.security;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

/**
 * Factory for the FileFilterConfiguration that returns the enabled instance. 
 * 
 *
 */
public class FileFilterConfigurationService 
{
	private static final String FILE_FILTER_EXTENSION_POINT= "blackboard.platform.fileFilterConfiguration";
	
	public static final FileFilterConfiguration getInstance()
	{
		// The cast throws ClassCastException if the registered extension does not implement
		// FileFilterConfiguration.
		return (FileFilterConfiguration)ExtensionRegistryFactory.getInstance().getExtension(FILE_FILTER_EXTENSION_POINT);
	}
}
