/*
 * Signals an invalid license key as a LicenseException, with message-only, cause-only and
 * message-plus-cause constructors that each pass their arguments straight to the superclass.
 */
package blackboard.platform;

/**
 * This exception indicates an invalid license key.
 */
public class BadLicenseKeyException extends LicenseException {

  public BadLicenseKeyException(String msg)
  {
    super(msg);
  }

  public BadLicenseKeyException(Throwable nestedException)
  {
    super(nestedException);
  }

  public BadLicenseKeyException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }

}
