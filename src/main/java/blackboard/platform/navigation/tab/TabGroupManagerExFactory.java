/*
 * Lazily creates a single TabGroupManagerEx, a new TabGroupManagerExImpl passed through
 * TransactionInterfaceFactory, and returns that same instance on every later call.
 */
package blackboard.platform.navigation.tab;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.navigation.tab.impl.TabGroupManagerExImpl;

/**
 * Factory
 */
public class TabGroupManagerExFactory
{
  static private TabGroupManagerEx _manager = null;

  /**
   * Gets an instance
   * 
   * @return tab group manager
   */
  public static synchronized TabGroupManagerEx getInstance()
  {
    // Null only until the first call; the method's synchronized lock keeps two threads from each
    // building an instance.
    if (_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(TabGroupManagerEx.class,
          new TabGroupManagerExImpl());
    }

    return _manager;
  }
}
