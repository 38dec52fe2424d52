/*
 * Hands out one shared LogUpdaterManager, built on first request and reused after.
 */
package blackboard.platform.log;

import blackboard.platform.log.impl.LogUpdaterManagerImpl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * Factory class to get service implementation.
 * 
 */
public class LogUpdaterManagerFactory {

  /**
   * Guava's memoize runs the inner get at most once, thread-safely, and caches its result, so
   * construction is lazy and every caller shares the same instance.
   */
  private static final Supplier<LogUpdaterManager> LOG_UPDATE_MANAGER = 
      Suppliers.memoize(new Supplier<LogUpdaterManager>() {
        @Override
        public LogUpdaterManager get() {
          return new LogUpdaterManagerImpl();
        }
      });

  /**
   * Gets Log Updater manager
   * @return LogUpdaterManager
   */
  public static LogUpdaterManager getInstance() {
    return LOG_UPDATE_MANAGER.get();
  }
}
