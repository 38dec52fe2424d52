package blackboard.platform.branding;

/**
 * Branding exception is used if the branding service encounters any errors
 * 
 */
public class BrandingException extends RuntimeException {

  /**
   * Fixed serial id so serialized instances stay compatible when this class is recompiled.
   */
  private static final long serialVersionUID = 3583222759135206668L;

  /**
  * Default Constructor
  */
  public BrandingException() {
    // Unchecked, so callers are not forced to declare or catch it.
    super();
  }

  /**
  * Initialize the exception with a message and a throwable
  */
  public BrandingException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
  * Initialize the exception with a message
  */
  public BrandingException(String message) {
    super(message);
  }

  /**
  * Initialize the exception with a Throwable
  */
  public BrandingException(Throwable cause) {
    super(cause);
  }
}
