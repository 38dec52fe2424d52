/*
 * Supplies GroupAssignmentManager instances in two ways: a cached one built once by
 * TransactionInterfaceFactory around a new implementation, and an uncached bare implementation.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.GroupAssignmentManagerImpl;

public class GroupAssignmentManagerFactory
{
  private static GroupAssignmentManager _manager = null;
  
  /**
   * @return GroupAssignmentManager
   */
  public static synchronized GroupAssignmentManager getInstance()
  {
    if (_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(GroupAssignmentManager.class,
          new GroupAssignmentManagerImpl());
    }
    return _manager;
  }
  
  /**
   * Returns a new GroupAssignmentManagerImpl on every call; it does not go through
   * TransactionInterfaceFactory and is not stored in _manager.
   */
  public static synchronized GroupAssignmentManager getInstanceNoTransaction()
  {
    return new GroupAssignmentManagerImpl();
  }
  
}
