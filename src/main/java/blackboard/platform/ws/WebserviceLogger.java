package blackboard.platform.ws;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

/**
 * Log of the web service framework. Each message is prefixed with the web service and operation
 * of the call running on the current thread, so a plain "Succeeded" says which call succeeded.
 * Messages go to the configured log "webservices", or to the default log when there is none.
 */
public class WebserviceLogger
{
  private static final String LOG_NAME = "webservices";
  private static final WebserviceLogger INSTANCE = new WebserviceLogger();

  private WebserviceLogger()
  {
  }

  public static WebserviceLogger getInstance()
  {
    return INSTANCE;
  }

  public void logError(String msg)
  {
    getLog().logError(prefix(msg));
  }

  public void logError(String msg, Throwable t)
  {
    getLog().logError(prefix(msg), t);
  }

  public void logInfo(String msg)
  {
    getLog().logInfo(prefix(msg));
  }

  public void logDebug(String msg)
  {
    getLog().logDebug(prefix(msg));
  }

  /**
   * The log is looked up on each call, because loggers are created in static initializers,
   * before the log service may be running.
   */
  private Log getLog()
  {
    Log log = LogServiceFactory.getInstance().getConfiguredLog(LOG_NAME);
    return log != null ? log : LogServiceFactory.getInstance().getDefaultLog();
  }

  private String prefix(String msg)
  {
    WebserviceContext ctx = WebserviceContext.getFromThread();
    if (ctx == null || ctx.getWebservice() == null)
    {
      return msg;
    }
    return "[" + ctx.getWebservice() + "." + ctx.getOperation() + "] " + msg;
  }
}
