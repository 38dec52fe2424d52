/*
 * A validation warning that can also carry the throwable that caused it; the two-argument
 * constructor leaves the cause null, and getCause returns whatever was stored.
 */
package blackboard.platform.dataintegration;

import blackboard.data.ValidationWarning;

public class DataIntegrationValidationWarning extends ValidationWarning
{
  private static final long serialVersionUID = 3445453432789342971L;
  /**
   * Kept here and returned by getCause instead of being passed to the superclass, so the cause is
   * only available through this class's own getter.
   */
  private Throwable _cause;
  
  public DataIntegrationValidationWarning(String error, String constraint)
  {
    super(error, constraint);
    _cause = null;
  }
  
  public DataIntegrationValidationWarning(String error, String constraint, Throwable cause)
  {
    super(error, constraint);
    _cause = cause;
  }
  
  public Throwable getCause()
  {
    return this._cause;
  }
}
