package blackboard.platform.plugin;

/**
 * Listener that is notified when a plug-in extension is registered.
 *
 *
 */
public interface PluginLifecycleListener
{
    /**
     * Extension point id that plug-ins declare in order to receive lifecycle events.
     */
    public static final String EXTENSION_POINT = "blackboard.platform.pluginLifecycleListener";

    /**
     * This method gets invoked when the extension is registered
     * @param pluginId The PlugIn ID value.
     * @param extensionXml This is one blackboard.platform.pluginLifecycleListener
     * extension XML from the plugin.xml file.
     */
    void eventRegisterExtension(String pluginId, String extensionXml);
}
