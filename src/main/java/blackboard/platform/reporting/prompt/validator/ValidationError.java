package blackboard.platform.reporting.prompt.validator;

/**
 * ValidationError is used to notify the user of any validation issues
 * 
 *
 */
public interface ValidationError {
  
  /**
   * Get the parameter name responsible for this error.
   * @return
   */
  public String getParameterName();
  
  /**
   * Get the error message to display to users.
   * @return
   */
  public String getErrorMessage();
}
