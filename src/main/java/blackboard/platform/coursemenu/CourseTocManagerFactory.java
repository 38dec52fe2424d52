package blackboard.platform.coursemenu;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursemenu.impl.CourseTocManagerImpl;

/**
 * Factory to return an instance of the CourseTocManager
 *
 * @see blackboard.platform.coursemenu.CourseTocManager
 */
public class CourseTocManagerFactory
{
  /**
   * Created once on first request and shared; getInstance is synchronized so only one wrapped
   * instance is built.
   */
  private static CourseTocManager _manager = null;

  /**
   * Return an instance of the CourseTocManager
   *
   * @return Instance of the CourseTocManager
   */
  synchronized static public CourseTocManager getInstance()
  {
    if(_manager == null)
    {
      // The implementation is wrapped so @Transaction methods on the interface run inside a
      // transaction.
      _manager = (CourseTocManager)TransactionInterfaceFactory.getInstance(CourseTocManager.class,
                 new CourseTocManagerImpl());
    }
    return _manager;
  }
}
