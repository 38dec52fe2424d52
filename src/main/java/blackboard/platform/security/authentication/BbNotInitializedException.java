package blackboard.platform.security.authentication;

/**
 * <p/>
 * Title: BbNotInitializedException
 * </p>
 * <p/>
 * Description: Encapsulates a security problem
 * </p>
 *
 */
public class BbNotInitializedException extends Exception
{
  public BbNotInitializedException()
  {
    super();
  }

  public BbNotInitializedException(String msg)
  {
    super(msg);
  }
}
