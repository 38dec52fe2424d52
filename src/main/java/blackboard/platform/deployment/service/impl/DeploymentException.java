/*
 * Unchecked exception carrying a message, a cause, or both. Because it extends RuntimeException,
 * callers need no throws clause.
 */
package blackboard.platform.deployment.service.impl;

/**
 * Unchecked failure while creating, loading or running a deployment.
 */
public class DeploymentException extends RuntimeException
{
  /**
   * Fixed serialization id. Changing it stops earlier serialized forms from deserializing.
   */
  private static final long serialVersionUID = -4183077395521042418L;

  public DeploymentException(String message)
  {
    super(message);
  }

  public DeploymentException(Throwable cause)
  {
    super(cause);
  }

  public DeploymentException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
