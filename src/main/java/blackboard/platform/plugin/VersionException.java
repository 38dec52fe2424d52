package blackboard.platform.plugin;

/**
 * <code>VersionException</code> class is used to signal version related exceptions.
 *
 *
 */
  public class VersionException extends Exception {

  /**
   * Creates a new <code>VersionException</code> instance.
   *
   */
  public VersionException() { 
    // No message; used by Version.parse when major or minor is missing.
    super();
  }

  /**
   * Creates a new <code>VersionException</code> instance.
   *
   * @param msg an error message
   */
  public VersionException( String msg) { 
    // Carries a caller-supplied message.
    super( msg);
  }
}
