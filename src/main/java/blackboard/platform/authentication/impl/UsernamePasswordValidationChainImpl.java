/*
 * Holds three lists of validation results: one for the pre-validation checks, one for the
 * validators and one for the post-validation checks. Each list is filled in call order by its own
 * add method. The getters return the live lists rather than copies, so a caller who adds to or
 * clears a returned list changes the chain.
 */
package blackboard.platform.authentication.impl;

import blackboard.platform.authentication.UsernamePasswordValidationChain;
import blackboard.platform.authentication.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Records, in order, the results of the checks and validators that a username/password login
 * went through.
 */
public class UsernamePasswordValidationChainImpl implements UsernamePasswordValidationChain
{
  /**
   * The lists are created once and never replaced, so a list fetched early still shows results
   * added later; ArrayList is not synchronized, so adding from several threads at once needs
   * outside locking.
   */
  private final List<ValidationResult> _preValidationCheckResults = new ArrayList<ValidationResult>();
  private final List<ValidationResult> _validationResults = new ArrayList<ValidationResult>();
  private final List<ValidationResult> _postValidationCheckResults = new ArrayList<ValidationResult>();

  public List<ValidationResult> getPreValidationCheckResults()
  {
    return _preValidationCheckResults;
  }

  public void addPreValidationCheckResult(ValidationResult result)
  {
    _preValidationCheckResults.add(result);
  }

  public List<ValidationResult> getValidationResults()
  {
    return _validationResults;
  }

  public void addValidationResult(ValidationResult result)
  {
    _validationResults.add(result);
  }

  public List<ValidationResult> getPostValidationCheckResults()
  {
    return _postValidationCheckResults;
  }

  public void addPostValidationCheckResult(ValidationResult result)
  {
    _postValidationCheckResults.add(result);
  }
}
