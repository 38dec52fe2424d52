package blackboard.platform;

/**
 * Model representation of a missing license in the BbServiceSystem.
 */
public class LicenseNotFoundException extends LicenseException
{
  /**
   * Constructs a LicenseNotFoundException with a verbose description of a
   * problem finding the requested license.
   */
  public LicenseNotFoundException(String msg)
  {
    super(msg);
  }
  
  /**
   * Wraps the specified nested exception in a LicenseNotFoundException.
   */
  public LicenseNotFoundException(Throwable nestedException)
  {
    super(nestedException);
  }
  
  /**
   * Constructs a LicenseNotFoundException with a verbose description of a
   * problem finding the requested license and wraps the specified nested
   * exception.
   */
  public LicenseNotFoundException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }
}
