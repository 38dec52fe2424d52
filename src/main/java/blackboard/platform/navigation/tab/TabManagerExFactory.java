package blackboard.platform.navigation.tab;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.navigation.tab.impl.TabManagerExImpl;

/**
 * Factory class
 */
public class TabManagerExFactory
{
  /**
   * Created on the first getInstance call and reused afterwards. This cache is separate from
   * TabManagerFactory's, so each factory hands out its own manager.
   */
  static private TabManagerEx _manager = null;

  /**
   * Get an instance of tab manager
   * 
   * @return the instance of tab manager
   */
  public static synchronized TabManagerEx getInstance()
  {
    // This check runs inside the synchronized method, so racing first calls cannot create two
    // instances.
    if (_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(
          TabManagerEx.class, new TabManagerExImpl());
    }

    return _manager;
  }
}
