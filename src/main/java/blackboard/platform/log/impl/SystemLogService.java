package blackboard.platform.log.impl;

import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;

/**
 * Implementation of <code>BaseLogService</code> that uses Java's standard
 * <code>System.out</code> output stream.
 */
public class SystemLogService extends BaseLogService
{
  /**
   * Create a new SystemLogService using a Logger instance that writes to System.out only
   */
  public SystemLogService()
  {
    // Used as the fallback before any configured log service exists; everything goes to
    // System.out.
    super(new SystemLogger());
  }


  /**
   * @see blackboard.platform.log.LogService#getConfiguredLog(java.lang.String)
   */
  public Log getConfiguredLog(String logName)
  {
    // No configured logs exist here, so every name gives null.
    return null;
  }


  /**
   * @see blackboard.platform.log.LogService#defineNewFileLog(java.lang.String, java.lang.String,
   *      blackboard.platform.log.LogService.Verbosity, boolean)
   */
  public void defineNewFileLog(String logName, String logFilePath, Verbosity verbosity,
                               boolean copyToConsole)
    throws BbServiceException
  {
    // Callers must handle this exception until a file-based service is available.
    throw new BbServiceException("System log service does not support defining new logs.");
  }


  /**
   * @see blackboard.platform.log.LogService#defineNewFileLog(java.lang.String, java.lang.String,
   *      blackboard.platform.log.LogService.Verbosity, blackboard.platform.intl.BbLocale,
   *      boolean)
   */
  public void defineNewFileLog(String logName, String logFilePath, Verbosity verbosity,
                               BbLocale locale, boolean copyToConsole)
    throws BbServiceException
  {
    throw new BbServiceException("System log service does not support defining new logs.");
  }


  /**
   * @see blackboard.platform.log.LogService#serviceInit(blackboard.platform.config.ConfigurationService)
   */
  public void serviceInit(ConfigurationService config)
  {}


  /**
   * @see blackboard.platform.log.LogService#serviceStartup()
   */
  public void serviceStartup()
  {}

  /**
   * @see blackboard.platform.log.LogService#serviceShutdown()
   */
  public void serviceShutdown()
  {}

}
