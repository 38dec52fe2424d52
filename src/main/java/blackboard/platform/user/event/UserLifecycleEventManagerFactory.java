/*
 * Holds one shared UserLifecycleEventManager, built once when the class loads by passing
 * UserLifecycleEventManagerImpl through TransactionInterfaceFactory. getInstance returns that same
 * object on every call.
 */
package blackboard.platform.user.event;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.user.event.impl.UserLifecycleEventManagerImpl;

/**
 * Factory for UserLifecycleEventManager.
 */
public class UserLifecycleEventManagerFactory
{
  private static final UserLifecycleEventManager _instance = TransactionInterfaceFactory
      .getInstance(UserLifecycleEventManager.class, new UserLifecycleEventManagerImpl());

  public static UserLifecycleEventManager getInstance()
  {
    return _instance;
  }
}
