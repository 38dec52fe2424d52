/*
 * Module backed by two HashMaps keyed by local id, one for extension points and one for
 * extensions. The getters return these maps themselves, so callers fill the module by putting into
 * them, and lookups read the same maps.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * The module implementation loaded from modules.xml.
 */
public class ModuleImpl implements ModuleDefinition
{
    private String _namespace;
    private final Map<String, ExtensionPointDefinition> _extensionPoints;
    private final Map<String, ExtensionDefinition> _extensions;
    
    public ModuleImpl(String namespace)
    {
        _extensionPoints = new HashMap<String, ExtensionPointDefinition>();
        _extensions = new HashMap<String, ExtensionDefinition>();
        _namespace = namespace;
    }

    /* (non-Javadoc)
     * @see blackboard.platform.extension.Module#getNamespace()
     */
    public String getNamespace()
    {
        return _namespace;
    }

    /**
     * Changing the namespace does not re-key the manager, which stored the module under the
     * namespace current when addModule ran. Nor does it update contributions, which captured their
     * namespace at construction.
     */
    public void setNamespace(String namespace)
    {
        _namespace = namespace;
    }
    
    /* (non-Javadoc)
     * @see blackboard.platform.extension.Module#getExtensionPoint(java.lang.String)
     */
    public ExtensionPoint getExtensionPoint(String moduleId)
    {
        // Takes a local id such as "z", not the composite "x.y.z", and returns null if it is
        // absent.
        return _extensionPoints.get(moduleId);
    }

    /* (non-Javadoc)
     * @see blackboard.platform.extension.Module#getExtension(java.lang.String)
     */
    public Extension getExtension(String moduleId)
    {
        return _extensions.get(moduleId);
    }

    /* (non-Javadoc)
     * @see blackboard.platform.extension.impl.ModuleDefinition#getExtensionPoints()
     */
    public Map<String, ExtensionPointDefinition> getExtensionPoints()
    {
        return _extensionPoints;
    }

    /* (non-Javadoc)
     * @see blackboard.platform.extension.impl.ModuleDefinition#getExtensions()
     */
    public Map<String, ExtensionDefinition> getExtensions()
    {
        return _extensions;
    }
    
}
