package blackboard.util;

/**
 * interface that describes a logger
 */
public interface ILogger
{
  /**
   * log a message
   */
  void logMsg(String message);

  /**
   * Logs an error message together with the exception that caused it.
   */
  void logErr(String message, Exception e);
}
