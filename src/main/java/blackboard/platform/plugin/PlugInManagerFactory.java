package blackboard.platform.plugin;

import blackboard.platform.BbServiceManager;

/**
 * Use the PlugInManagerFactory to access a PlugInManager object.
 *
 *
 */
public class PlugInManagerFactory
{
    /**
     * Get an instance of the PlugInManager
     * @return An instance of a PlugInManager
     */
    public final static PlugInManager getInstance()
    {
        // Goes through the service manager, so each call returns whatever PlugInManager service is
        // registered.
        return (PlugInManager)BbServiceManager.safeLookupService(PlugInManager.class);
    }
}
