/*
 * Lazily builds one shared GroupModulePageManager on the first call by wrapping a
 * GroupModulePageManagerImpl through TransactionInterfaceFactory. The method is synchronized so
 * that concurrent first calls cannot build two.
 */
package blackboard.platform.modulepage;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.modulepage.impl.GroupModulePageManagerImpl;

public class GroupModulePageManagerFactory
{
  private static GroupModulePageManager _manager;

  public static synchronized GroupModulePageManager getInstance()
  {
    if(_manager == null)
    {
      _manager = (GroupModulePageManager)TransactionInterfaceFactory.getInstance(
        GroupModulePageManager.class, new GroupModulePageManagerImpl()
      );
    }
    return _manager;
  }
}
