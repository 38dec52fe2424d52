/*
 * Hands out one shared BlogGradeManager. TransactionInterfaceFactory builds it lazily on the first
 * call around a BlogGradeManagerImpl.
 */
package blackboard.platform.blog;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.blog.impl.BlogGradeManagerImpl;

public final class BlogGradeManagerFactory
{
  private static BlogGradeManager _manager;

  private BlogGradeManagerFactory()
  {
  }

  /**
   * Synchronized so that concurrent first calls build only one proxy.
   */
  public static synchronized BlogGradeManager getInstance()
  {
    if (_manager == null)
    {
      // The proxy applies the @Transaction annotations of the interface.
      _manager = TransactionInterfaceFactory.getInstance(BlogGradeManager.class, new BlogGradeManagerImpl());
    }
    return _manager;
  }

}
