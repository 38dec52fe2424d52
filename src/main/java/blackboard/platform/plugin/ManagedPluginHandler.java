package blackboard.platform.plugin;

import java.util.Map;

/**
 * <p>
 * Provides the managed plugins to be listed in the managed plugins tool.
 * </p>
 *
 * <p>
 * Handlers are registered through an extension point so that they can be accessed by the plugin manager.
 * </p>
 */
public interface ManagedPluginHandler
{
  /**
   * Handlers register under this extension point name, which is how the plugin manager finds them.
   */
  static public final String EXTENSION_POINT = "blackboard.platform.managedPluginHandler";

  /**
   * Returns the managed plugins available from this handler.
   */
  Map<String, ManagedPlugin> getManagedPlugins(boolean forceCacheRefresh, boolean showPushOnly, String debugUrl);
}
