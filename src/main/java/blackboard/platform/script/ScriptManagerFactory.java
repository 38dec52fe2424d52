package blackboard.platform.script;

import blackboard.platform.script.impl.ScriptManagerImpl;

/**
 * Returns an instance of a ScriptManager.
 */
public class ScriptManagerFactory {


  /**
   * Construct and return the ScriptManager instance (allocate one if necessary).
   * 
   * @return
   */
  public static synchronized ScriptManager getInstance() {
    // Because the method is synchronized, the instance is created only once; all callers share one
    // ScriptManagerImpl and so one compiled-script cache.
    if (_manager == null) {
      _manager = new ScriptManagerImpl();
    }
    return _manager;
  }

  /* (non-Javadoc)
   * Single instance of the ScriptManager
   */
  private static ScriptManager _manager;
}
