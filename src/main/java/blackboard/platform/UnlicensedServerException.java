package blackboard.platform;

/**
 * Adds no behaviour; each constructor passes its arguments straight to LicenseException.
 */
public class UnlicensedServerException extends LicenseException
{
  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////

  /**
   * Constructs an UnlicensedServerException with the specified message
   * 
   * @param msg the exception message
   */
  public UnlicensedServerException(String msg)
  {
    super(msg);
  }

  /**
   * Constructs an UnlicensedServerException with the specified nested exception
   * 
   * @param nestedException the root cause of the exception.
   */
  public UnlicensedServerException(Throwable nestedException)
  {
    super(nestedException);
  }
  
  /**
   * Constructs an UnlicensedServerException wrapping a root cause exception.
   * 
   * @param msg the exception message
   * @param nestedException the root cause of the exception.
   */
  public UnlicensedServerException(String msg, Throwable nestedException)
  {
    super(msg,nestedException);
  }
}
