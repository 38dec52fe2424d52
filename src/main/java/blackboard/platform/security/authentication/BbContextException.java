package blackboard.platform.security.authentication;

/**
 * Thrown when a search in a directory context fails.
 */
public class BbContextException extends Exception
{
  public BbContextException(String msg)
  {
    super(msg);
  }
}
