package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.prompt.validator.ValidationError;

import java.util.List;

/**
 * Validates parameters associated with a particular report. 
 * 
 *
 */
public interface ParameterValidator {
  
  /**
   * Validate the supplied parameters and return any errors encountered.  If no
   * errors were found, an empty list should be returned.
   * 
   * @param parameters
   * @return
   */
  public List<ValidationError> validateParameters(ReportParameters parameters);
}
