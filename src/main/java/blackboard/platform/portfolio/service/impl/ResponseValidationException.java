/*
 * Wraps a ResponseManager validation result in an unchecked exception and turns it into feedback
 * text for a given deployment: unavailable, ended or deployment-unavailable results get the
 * deployment's not-available feedback, a closed response gets its already-submitted feedback, and
 * other results become plain text.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.base.FormattedText;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.ResponseManager;

/**
 * 
 * This class is an exception designed to communicate the results of validating a response within the application layer.
 * 
 */
public class ResponseValidationException extends RuntimeException {
  private ResponseManager.ValidationResult _validationResult;

  public ResponseValidationException(ResponseManager.ValidationResult validationResult) {
    _validationResult = validationResult;
  }

  public ResponseManager.ValidationResult getValidationResult() {
    return _validationResult;
  }

  public FormattedText getErrorMessage(Deployment deployment) {
    FormattedText ft = null;
    switch (_validationResult) {
      case ResponseUnavailable:
        // fall through
      case DeploymentEnded:
        // fall through
      case DeploymentUnavailable:
        ft = deployment.getNotAvailableFeedback();
        break;

      case ResponseClosed:
        ft = deployment.getAlreadySubmittedFeedback();
        break;

      default:
        // Any result without its own case shows its enum constant name as plain text.
        ft = new FormattedText(_validationResult.name(), FormattedText.Type.PLAIN_TEXT);
        break;
    }
    return ft;
  }
}
