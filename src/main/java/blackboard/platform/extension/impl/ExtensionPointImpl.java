/*
 * Extension point that records the interface type its extensions implement and reads those
 * extensions from the manager, which files them under this point's unique id.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;

import java.util.Collection;

public class ExtensionPointImpl extends AbstractModuleContribution implements ExtensionPointDefinition
{

    private final Class<?> _type;
    
    public ExtensionPointImpl(ExtensionManager manager, String namespace, String moduleId, Class<?> type)
    {
        super(manager, namespace, moduleId);
        _type = type;
    }

    /* (non-Javadoc)
     * @see blackboard.platform.extension.ExtensionPoint#getExtensions()
     */
    public Collection<Extension> getExtensions()
    {
        // Matches only extensions whose getExtensionPointIdentifier equals this point's namespace
        // plus dot plus id; the result is an unmodifiable live view, empty if none are registered.
        return getExtensionManager().getExtensions(this.getUniqueIdentifier());
    }

    /* (non-Javadoc)
     * @see blackboard.platform.extension.ExtensionPoint#getExtensionType()
     */
    public Class<?> getExtensionType()
    {
        return _type;
    }

}
