/*
 * Lazily builds one shared CourseModulePageManager on the first call by wrapping a
 * CourseModulePageManagerImpl through TransactionInterfaceFactory. The method is synchronized so
 * that concurrent first calls cannot build two.
 */
package blackboard.platform.modulepage;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.modulepage.impl.CourseModulePageManagerImpl;

public class CourseModulePageManagerFactory
{
  private static CourseModulePageManager _manager;

  public static synchronized CourseModulePageManager getInstance()
  {
    if(_manager == null)
    {
      _manager = (CourseModulePageManager)TransactionInterfaceFactory.getInstance(
        CourseModulePageManager.class, new CourseModulePageManagerImpl()
      );
    }
    return _manager;
  }
}
