package blackboard.platform.authentication;

import java.util.List;

/**
 * Interface describing API authentication attempts to assist {@link UsernamePasswordPostValidationCheck}
 * implementations in their determination.
 *  
 */
public interface UsernamePasswordValidationChain
{
  /**
   * The validation chain for the entire API authentication request
   */
  public List<ValidationResult> getValidationResults();
  
  /**
   * The result of all the pre-validation checks {@see UsernamePasswordPreValidationCheck}
   */
  public List<ValidationResult> getPreValidationCheckResults();

  /**
   * The results of all the post-validation checks {@see UsernamePasswordPostValidationCheck}
   */
  public List<ValidationResult> getPostValidationCheckResults();

}
