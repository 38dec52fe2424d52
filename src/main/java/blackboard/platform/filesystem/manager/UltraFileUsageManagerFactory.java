package blackboard.platform.filesystem.manager;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;

/**
 * Factory for retrieving the {@link UltraFileUsageManager}. Loads the implementation class by name
 * and wraps it in a transactional proxy.
 * 
 *
 */
public class UltraFileUsageManagerFactory
{
  /**
   * Retrieve the {@link UltraFileUsageManager}.
   *
   * @return UltraFileUsageManager - instance of the implementation class, or null if it could not be created.
   */
  public static UltraFileUsageManager getInstance()
  {
    UltraFileUsageManager ufum = null;
    try
    {
      // The implementation is resolved by name only at run time.
      Class<?> clazz = Class.forName("blackboard.servlet.fileusage.service.impl.FileUsageManagerImpl");
      // Every call builds a new instance wrapped in a transactional proxy; nothing is cached.
      ufum = (UltraFileUsageManager) TransactionInterfaceFactory.getInstance(UltraFileUsageManager.class,
          (UltraFileUsageManager) clazz.newInstance());
    }
    catch (Throwable t)
    {
      // Failures are logged and swallowed, so callers must handle a null return.
      LogServiceFactory.getInstance().logError("Failed to instantiate class", t);
      ExceptionUtil.checkForThreadDeath(t);
    }
    return ufum;
  }
}
