/*
 * Hands out BlogManager instances. One is a shared transactional proxy built lazily on first use;
 * the other is a fresh, unwrapped BlogManagerImpl made on each call.
 */
package blackboard.platform.blog;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.blog.impl.BlogManagerImpl;

public final class BlogManagerFactory
{
  private static BlogManager _manager;

  private BlogManagerFactory()
  {
  }

  public static synchronized BlogManager getInstance()
  {
    if (_manager == null)
    {
      // The proxy applies the @Transaction annotations of the interface.
      _manager = TransactionInterfaceFactory.getInstance(BlogManager.class, new BlogManagerImpl());
    }
    return _manager;
  }

  public static BlogManager getInstanceNoTransaction()
  {
    return new BlogManagerImpl();
  }
}
