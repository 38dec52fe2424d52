/*
 * Carries a registration result code as an unchecked exception and turns that code into feedback
 * text taken from a Deployment.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.base.FormattedText;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.ResponseManager;

/**
 * Convenience exception thrown when issues are encountered during registration.
 */
public class RegistrationException extends RuntimeException
{
  private ResponseManager.RegistrationResult _registrationResult;

  public RegistrationException(ResponseManager.RegistrationResult registrationResult)
  {
    _registrationResult = registrationResult;
  }

  public ResponseManager.RegistrationResult getRegistrationResult()
  {
    return _registrationResult;
  }

  /**
   * InvalidResponse and ResponseClosedFailure map to the deployment's configured messages. Any
   * other result falls back to its enum constant name as plain text.
   */
  public FormattedText getErrorMessage(Deployment deployment)
  {
    FormattedText ft;
    switch (_registrationResult)
    {
      case InvalidResponse:
        ft = deployment.getNotAvailableFeedback();
        break;
      case ResponseClosedFailure:
        ft = deployment.getAlreadySubmittedFeedback();
        break;
      default:
        ft = new FormattedText(_registrationResult.name(), FormattedText.Type.PLAIN_TEXT);
        break;
    }
    return ft;
  }
}
