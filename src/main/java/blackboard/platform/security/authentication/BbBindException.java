package blackboard.platform.security.authentication;

/**
 * Thrown when a bind to a directory server fails.
 */
public class BbBindException extends Exception
{
  public BbBindException(String msg)
  {
    super(msg);
  }

  public BbBindException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
