package blackboard.platform.security.authentication;

/**
 * <p/>
 * Title: BbNotFoundException
 * </p>
 * <p/>
 * Description: Encapsulates a security problem
 * </p>
 *
 */
public class BbNotFoundException extends Exception
{
  public BbNotFoundException()
  {
    super();
  }

  public BbNotFoundException(String msg)
  {
    super(msg);
  }
}
