package blackboard.platform.navigation.tab;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.navigation.tab.impl.TabManagerImpl;

/**
 * Factory class
 *
 */

public class TabManagerFactory {

  /**
   * Created lazily and cached. It is distinct from the instance held by TabManagerExFactory.
   */
  static private TabManager _manager = null;

  /**
   * Get an instance of tab manager
   * @return the instance of tab manager
   */
  public static synchronized TabManager getInstance() {
    // The check and the assignment both happen under the class lock taken by the synchronized
    // method.
    if (_manager == null) {
      _manager = TransactionInterfaceFactory.getInstance(
          TabManager.class, new TabManagerImpl());
    }

    return _manager;
  }
  
}
