/*
 * Creates the XssFilter extension instance. The extension's properties name a file under the
 * Blackboard directory; its contents are loaded as Properties and passed to a new RegexXssFilter.
 */
package blackboard.platform.security.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.security.XssFilter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class RegexXssFilterFactory implements ExtensionFactory<XssFilter>
{
	/**
	 * The "properties" extension property names a file path relative to the Blackboard directory.
	 */
	public XssFilter newInstance(Extension extension) throws Exception
	{
		String propertyFile = extension.getProperties().getProperty("properties");
		File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), propertyFile);

		Properties properties = new Properties();
		// try-with-resources closes the stream even when loading fails; a missing file makes this
		// throw, and no filter is created.
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}

		return new RegexXssFilter(properties);
	}
}
