package blackboard.platform.user;

import blackboard.platform.user.impl.UserManagerImpl;

/**
 * Provides access to methods to perform common operations on users.
 *
 */
public class UserManagerFactory
{

  /**
   * Returns an instance of the UserManager implementation.
   *
   */
  public static UserManager getInstance()
  {
    // Each call builds a new, stateless implementation, so callers should not expect a shared
    // instance.
    return new UserManagerImpl();
  }
}
