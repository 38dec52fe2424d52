package blackboard.platform.reporting.service.birt.jdbc;

import blackboard.platform.log.LogServiceFactory;

/**
 * Helpers of the report engine's JDBC layer.
 */
public final class Util
{
  private Util()
  {
  }

  /**
   * Writes a debug message about the SQL translation to the platform log.
   */
  public static void log(String message)
  {
    LogServiceFactory.getInstance().logDebug("birt.jdbc: " + message);
  }
}
