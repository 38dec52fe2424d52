package blackboard.platform.user.mapping.service;

/**
 * Unchecked: a user map is missing or cannot be used.
 */
public class UserMapException extends RuntimeException
{
  public UserMapException(String message)
  {
    super(message);
  }

  public UserMapException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
