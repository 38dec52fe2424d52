package blackboard.platform.cx.component;

/**
 * Logging for copy, export, and import components.
 */
public interface CxComponentLogger
{
  void logError(String entry);

  /**
   * Same as logError(String), but also records the cause.
   */
  void logError(String entry, Throwable throwable);

  void logWarning(String entry);

  void logInfo(String text);

}
