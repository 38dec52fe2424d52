package blackboard.platform;

/**
 * Model representation of a general issue related to licensing anything in
 * the BbServiceSystem.
 */
public class LicenseException extends BbServiceException
{
  /**
   * Constructs a LicenseException with a verbose description of a problem
   * finding the requested license.
   */
  public LicenseException(String msg)
  {
    super(msg);
  }
  
  /**
   * Wraps the specified nested exception in a LicenseException.
   */
  public LicenseException(Throwable nestedException)
  {
    super(nestedException);
  }
  
  /**
   * Constructs a LicenseException with a verbose description of a problem
   * finding the requested license and wraps the specified nested exception.
   */
  public LicenseException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }
}
