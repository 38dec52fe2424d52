/*
 * Hands out the group file manager: a lazily created shared instance wrapped for transactions, or
 * a fresh unwrapped one.
 */
package blackboard.platform.group.fileexchange;

import blackboard.db.TransactionInterfaceFactory;

public class GroupFileManagerFactory
{
  private static GroupFileManager _manager;

  private GroupFileManagerFactory()
  {
  }

  public static GroupFileManager getInstance()
  {
    if (_manager == null) {
      _manager = TransactionInterfaceFactory.getInstance(GroupFileManager.class, new GroupFileManagerImpl());
    }
    return _manager;
  }

  public static synchronized GroupFileManager getInstanceNoTransaction() {
    return new GroupFileManagerImpl();
  }
}
