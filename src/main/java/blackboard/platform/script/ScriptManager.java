package blackboard.platform.script;

import java.util.Map;

/**
 * Script management...
 */
public interface ScriptManager {

  /**
   * Run the given script
   * 
   * @param script
   *          The text of the script to run
   * @param bindings
   *          Allows variable definitions to be used in the script
   * @return The result of the script run
   */
  public Object evalScript(String script, Map<String, Object> bindings);
}
