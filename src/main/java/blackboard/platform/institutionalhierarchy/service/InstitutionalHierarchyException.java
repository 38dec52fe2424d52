package blackboard.platform.institutionalhierarchy.service;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.api.Visibility;
import blackboard.platform.api.Volatility;

/**
 * General Exception mostly used as a wrapper for other exceptions types coming out of the
 * Hierarchy Framework. Each exception carries an ErrorKey value that defines the class of
 * error condition being thrown; it defaults to Generic.
 */

@PublicAPI(visibility = Visibility.Undocumented, volatility = Volatility.Evolving, rationale = "This API is still under development, but will be available in a future release")
public class InstitutionalHierarchyException extends Exception
{
  /**
   * Fixed so that serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = 8479268136865530089L;

  /**
   * Error conditions an InstitutionalHierarchyException can describe.
   */
  public enum ErrorKey {
    NodeNameIsRequiredForSave,
    ValidParentIdIsRequiredForSave,
    BatchUidIsNotUniqueForSave,
    NodeDoesNotExist,
    InvalidUseOfRootNode,
    InvalidObjectProperty,
    InvalidDestinationNodeForMove,
    NotAllowedToOverrideLockedAffiliate,
    HierarchyUnavailable,
    /**
     * Default when no key is given.
     */
    Generic
  }
  
  /**
   * ErrorKey identifying the error condition of this exception.
   */
  private ErrorKey _errorKey = ErrorKey.Generic;
  
  
  /**
   * Creates an exception for the given error condition.
   * 
   * @param errorKey the error condition
   */  
  public InstitutionalHierarchyException(ErrorKey errorKey)
  {
    // No message or cause. A null errorKey is stored as null; the Generic default is overwritten.
    _errorKey = errorKey;
  }
  
  public InstitutionalHierarchyException(Throwable cause, ErrorKey errorKey)
  {
    super(cause);
    _errorKey = errorKey;
  }
  
  /**
   * Constructors without an ErrorKey set Generic explicitly, the same as the field's default.
   */
  public InstitutionalHierarchyException(String description, Throwable cause)
  {
    super(description, cause);
    _errorKey = ErrorKey.Generic;
  }
  
  public InstitutionalHierarchyException(String description, Throwable cause, ErrorKey errorKey)
  {
    super(description, cause);
    _errorKey = errorKey;
  }
  
  public InstitutionalHierarchyException(String description)
  {
    super(description);
    _errorKey = ErrorKey.Generic;
  }
  
  public InstitutionalHierarchyException(String description, ErrorKey errorKey)
  {
    super(description);
    _errorKey = errorKey;
  }

  /**
   * Retrieves the error key of this exception.
   * @return ErrorKey value for this exception. 
   */
  public ErrorKey getErrorKey()
  {
    return _errorKey;
  }

  /**
   * Sets the error key of this exception.
   * @param errorKey ErrorKey value for this exception. 
   */
  public void setErrorKey(ErrorKey errorKey)
  {
    // The key can be changed after construction, so a catcher can reclassify the exception before
    // rethrowing it.
    _errorKey = errorKey;
  }
}
