/*
 * Wraps a checked Exception as the cause of an unchecked RuntimeException.
 */
package blackboard.platform.script;

public class ScriptingException extends RuntimeException {

  /** Serial version UID */
  private static final long serialVersionUID = 1L;

  public ScriptingException(Exception e) {
    super(e);
  }

}
