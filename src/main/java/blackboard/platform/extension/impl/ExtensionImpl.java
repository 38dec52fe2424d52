/*
 * Describes one declared extension: its local id, the composite id of its target point, a factory,
 * properties and optional plugin info. The point is resolved through the manager on every call
 * rather than held. newInstance passes this object to the factory so the factory can read its
 * properties, plugin info or point.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.extension.ExtensionInstantiationException;
import blackboard.platform.extension.ExtensionPluginInfo;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.source.ExtensionSource;
import blackboard.platform.extension.source.ExtensionSourceInfo;

import java.util.Properties;

public class ExtensionImpl extends AbstractModuleContribution implements ExtensionDefinition
{

    private final String _extensionPointId;
    private final ExtensionFactory<?> _extensionFactory;
    private final Properties _properties;
    private final ExtensionPluginInfo _pluginInfo;
    
    public ExtensionImpl(ExtensionManager manager, String namespace, String moduleId, String extensionPointId, ExtensionFactory<?> extensionFactory, Properties properties,
        ExtensionPluginInfo pluginInfo)
    {
        super(manager, namespace, moduleId);
        _extensionPointId = extensionPointId;
        _extensionFactory = extensionFactory;
        _properties = properties;
        _pluginInfo = pluginInfo;
    }

    /* (non-Javadoc)
     * @see blackboard.platform.extension.Extension#getExtensionPoint()
     */
    public ExtensionPoint getExtensionPoint()
    {
        // Returns null when the point's module is not registered, and throws
        // IllegalArgumentException if the stored point id has no dot.
        return getExtensionManager().getExtensionPoint(_extensionPointId);
    }

    /* (non-Javadoc)
     * @see blackboard.platform.extension.Extension#newInstance()
     */
    public Object newInstance() throws ExtensionInstantiationException
    {
        // An ExtensionInstantiationException from the factory is rethrown unchanged so it is not
        // wrapped twice; any other exception, checked or unchecked, becomes the cause of a new
        // one.
        try
        {
            return _extensionFactory.newInstance(this);
        }
        catch (ExtensionInstantiationException err)
        {
            throw err;
        }
        catch (Exception err)
        {
            throw new ExtensionInstantiationException(err);
        }
    }

    public Properties getProperties()
    {
        // Returns the same Properties object given to the constructor, so changes made through it
        // are seen by every later caller.
        return _properties;
    }

    public String getExtensionPointIdentifier()
    {
        return _extensionPointId;
    }

	public boolean isFromPlugin()
  {
    return null != _pluginInfo;
  }

  public ExtensionPluginInfo getPluginInfo()
  {
    return _pluginInfo;
  }

  public ExtensionSourceInfo getSourceInfo()
  {
    // Source info is the plugin info itself, so it is null exactly when isFromPlugin is false.
    return _pluginInfo;
  }

  /**
   * A plain extension makes a new instance each time; SingletonExtensionImpl wraps the shared ones.
   */
  public boolean isSingleton()
  {
    return false;
  }

  /**
   * The registry does not keep the source of an extension.
   */
  public ExtensionSource getSource()
  {
    return null;
  }

  /**
   * The registry does not keep the template of an extension.
   */
  public ExtensionImplTemplate getTemplate()
  {
    return null;
  }
}
