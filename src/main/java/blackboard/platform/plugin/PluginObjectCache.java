package blackboard.platform.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects kept on behalf of a plug-in (typically of classes its own class loader loaded). They
 * are dropped when the plug-in is undeployed, so that its class loader can be collected.
 */
public class PluginObjectCache
{
  private static final Map<String, Map<Object, Object>> CACHES = new ConcurrentHashMap<String, Map<Object, Object>>();

  /**
   * Returns the cache of the plug-in, creating it if needed.
   */
  public static Map<Object, Object> getCache(String vendorId, String handle)
  {
    return CACHES.computeIfAbsent(PlugIn.getUniqueHandle(vendorId, handle).toLowerCase(),
                                  k -> new ConcurrentHashMap<Object, Object>());
  }

  /**
   * Drops everything cached for the plug-in.
   */
  public static void flushCaches(String vendorId, String handle)
  {
    CACHES.remove(PlugIn.getUniqueHandle(vendorId, handle).toLowerCase());
  }
}
