package blackboard.platform;

/**
 * Model representation of an expired license being used or found in the
 * BbServiceSystem.
 */
public class LicenseExpiredException extends LicenseException
{
  /**
   * Constructs a LicenseExpiredException with a verbose description of a
   * problem finding the requested license.
   */
  public LicenseExpiredException(String msg)
  {
    super(msg);
  }
  
  /**
   * Wraps the specified nested exception in a LicenseExpiredException.
   */
  public LicenseExpiredException(Throwable nestedException)
  {
    super(nestedException);
  }
  
  /**
   * Constructs a LicenseExpiredException with a verbose description of a
   * problem finding the requested license and wraps the specified nested
   * exception.
   */
  public LicenseExpiredException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }
}
