/*
 * Lazily creates one TabGroupManager from a TabGroupManagerImpl passed through
 * TransactionInterfaceFactory, then reuses it.
 */
package blackboard.platform.navigation.tab;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.navigation.tab.impl.TabGroupManagerImpl;

public class TabGroupManagerFactory
{
  static private TabGroupManager _manager = null;

  /**
   * Synchronized so that concurrent first calls build only one instance.
   */
  public static synchronized TabGroupManager getInstance()
  {
    if (_manager == null)
    {
      _manager = TransactionInterfaceFactory
          .getInstance(TabGroupManager.class,
              new TabGroupManagerImpl());
    }

    return _manager;
  }
}
