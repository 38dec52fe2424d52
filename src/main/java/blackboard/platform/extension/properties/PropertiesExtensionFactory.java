package blackboard.platform.extension.properties;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.util.PropertiesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;

/**
 * This is the default factory for Properties extension implementations.  It allows a
 * supplemental Java-props file to be loaded in place of the properties
 * specified in the extension definition.
 *
 * The supplemental props file should be located at the location specified by the 'properties' property
 * and should be relative to the Blackboard home directory.
 */
public class PropertiesExtensionFactory implements ExtensionFactory<Properties>
{
  @Override
public Properties newInstance(Extension ext) throws Exception
  {
    // Without a "properties" key, the result is the definition's own properties.
    String propertyFile = ext.getProperties().getProperty("properties");
    if (propertyFile == null)
      return ext.getProperties();

    // Load supplemental props
    File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), propertyFile);
    // A missing file makes creation fail, with the resolved path as the exception message.
    if (!file.exists())
      throw new FileNotFoundException(file.toString());

    // The file's contents replace the definition's properties entirely. No keys from the
    // definition are merged in.
    return PropertiesUtil.loadFromFile(file);
  }
}
