package blackboard.platform.gradebook2;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.gradebook2.impl.GroupAttemptManagerImpl;

public class GroupAttemptManagerFactory
{
  /**
   * Return an implementation of a {@link GroupAttemptManager}
   */
  public static GroupAttemptManager getInstance()
  {
    // The unlocked check lets later calls skip synchronization. initializeManager() checks again
    // under the lock so two first callers cannot both create a manager.
    if (null == INSTANCE)
    {
      initializeManager();
    }

    return INSTANCE;
  }

  private static synchronized void initializeManager()
  {
    if (null == INSTANCE)
    {
      INSTANCE = TransactionInterfaceFactory.getInstance(GroupAttemptManager.class, new GroupAttemptManagerImpl());
    }
  }

  /**
   * Returns an instance of the group attempt manager that doesn't involve transaction management. If you are not
   * currently in a transaction, you could call this to load/persist some data.
   */
  public static synchronized GroupAttemptManager getInstanceNoTransaction()
  {
    // Returns a new, unwrapped implementation on every call, with no transaction handling.
    return new GroupAttemptManagerImpl();
  }


  private static volatile GroupAttemptManager INSTANCE;
}
