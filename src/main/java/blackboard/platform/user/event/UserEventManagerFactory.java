package blackboard.platform.user.event;

import blackboard.platform.user.event.impl.UserEventManagerImpl;

/**
 * Manages creating instances of a UserEventManager.
 */
@Deprecated
public class UserEventManagerFactory
{
  public static UserEventManager getInstance()
  {
    // Each call builds a new manager; the implementation keeps no state.
    return new UserEventManagerImpl();
  }
}
