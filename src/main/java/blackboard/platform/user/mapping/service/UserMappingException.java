package blackboard.platform.user.mapping.service;

/**
 * Unchecked: a mapping cannot be made or changed.
 */
public class UserMappingException extends RuntimeException
{
  public UserMappingException(String message)
  {
    super(message);
  }

  public UserMappingException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
