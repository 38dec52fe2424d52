/*
 * Builds a file-filter configuration for an extension by treating the extension's "properties"
 * setting as a file path under the Blackboard directory, loading that file as Java properties and
 * wrapping them in FileFilterConfigurationImpl.
 */
package blackboard.platform.security.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.security.FileFilterConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class FileFilterConfigurationFactory implements ExtensionFactory<FileFilterConfiguration>
{
	public FileFilterConfiguration newInstance(Extension extension) throws Exception
	{
		String propertyFile = extension.getProperties().getProperty("properties");
		File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), propertyFile);

		Properties properties = new Properties();
		// A missing or unreadable file throws out of newInstance; try-with-resources closes the
		// stream even if load fails.
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}

		return new FileFilterConfigurationImpl(properties);
	}
}
