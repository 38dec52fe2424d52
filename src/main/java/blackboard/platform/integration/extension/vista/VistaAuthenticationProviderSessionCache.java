/*
 * Holds remote SDK sessions in one static, thread-safe map shared by every caller, keyed by
 * strings that the callers build.
 */
package blackboard.platform.integration.extension.vista;

import com.webct.platform.sdk.context.gen.SessionVO;

import java.util.concurrent.ConcurrentHashMap;

public class VistaAuthenticationProviderSessionCache {
  private static ConcurrentHashMap<String, SessionVO> sessionCache = new ConcurrentHashMap<String, SessionVO>();

  /**
   * Ignores a null key or session and returns null for them; otherwise it returns the session the
   * key held before, or null if there was none.
   */
  public static SessionVO put(String key, SessionVO sessionVO) {
    SessionVO svo = null;
    if (key != null && sessionVO != null) {
      svo = sessionCache.put(key, sessionVO);
    }
    return svo;
  }

  public static SessionVO get(String key) {
    return sessionCache.get(key);
  }

  public static void clear() {
    sessionCache.clear();
  }

  public static void remove(String key) {
    sessionCache.remove(key);
  }
}
