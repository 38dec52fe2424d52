/*
 * Holds a parameter name and an error message, both set once by the constructor and returned
 * unchanged by the two getters; either may be null.
 */
package blackboard.platform.reporting.prompt.validator;

/**
 * Default Implementation for the ValidationError
 * 
 *
 */
public class BaseValidationError
  implements ValidationError {
private String _paramName = null, _errorMsg = null;
  
  /**
   * Constructor
   * 
   * @param paramName
   * @param errorMsg
   */
  public BaseValidationError(String paramName, String errorMsg) {
    _paramName = paramName;
    _errorMsg  = errorMsg;
  }
  
  @Override
  public String getParameterName() {
    return _paramName;
  }

  @Override
  public String getErrorMessage() {
    return _errorMsg;
  }
}
