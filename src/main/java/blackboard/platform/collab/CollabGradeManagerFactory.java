/*
 * Supplies CollabGradeManager instances: either a shared, lazily created one wrapped by
 * TransactionInterfaceFactory, or a fresh unwrapped CollabGradeManagerImpl on each call.
 */
package blackboard.platform.collab;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.collab.impl.CollabGradeManagerImpl;

public final class CollabGradeManagerFactory
{
  private static CollabGradeManager _manager;

  private CollabGradeManagerFactory()
  {
  }

  /**
   * synchronized so that concurrent first calls create the shared manager only once.
   */
  public static synchronized CollabGradeManager getInstance()
  {
    if (_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(CollabGradeManager.class, new CollabGradeManagerImpl());
    }
    return _manager;
  }

  public static CollabGradeManager getInstanceNoTransaction()
  {
    return new CollabGradeManagerImpl();
  }

}
