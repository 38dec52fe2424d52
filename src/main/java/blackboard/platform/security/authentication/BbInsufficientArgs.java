package blackboard.platform.security.authentication;

/**
 * <p/>
 * Title: Bb Insufficient Args
 * </p>
 * <p/>
 * Description: This exception is used by SSO Agents to communicate that the set of arguments passed to the agent is
 * insufficient to perform the required action.
 * </p>
 *
 */
public class BbInsufficientArgs extends Exception
{
  public BbInsufficientArgs()
  {
    super();
  }

  public BbInsufficientArgs(String msg)
  {
    super(msg);
  }
}
