package blackboard.platform.user.mapping.service;

/**
 * A MappingSupport extension could not generate a mapping key.
 */
public class MappingSupportException extends Exception
{
  public MappingSupportException(String message)
  {
    super(message);
  }

  public MappingSupportException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
