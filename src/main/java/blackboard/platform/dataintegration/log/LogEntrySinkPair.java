package blackboard.platform.dataintegration.log;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.log.impl.LogEntry;

/**
 * this should encapsulate an entry and the sink impl we want to use to persist it
 */
public class LogEntrySinkPair
{
  private LogEntry _logEntry;
  private DataIntegrationLogSinkImpl _sinkImpl;

  /**
   * Constructor
   *
   * @param logEntry The entry to log
   * @param sinkImpl The sink that will persist the entry
   */
  public LogEntrySinkPair(LogEntry logEntry, DataIntegrationLogSinkImpl sinkImpl)
  {
    // Either argument missing leaves both fields null; the pair is still built and only an error
    // is logged, so getters may return null.
    if(null == logEntry || null == sinkImpl)
    {
      if(null == logEntry)
      {
        LogServiceFactory.getInstance().logError("Attempting to log SIS integration message with no log entry.");
      }
      if(null == sinkImpl)
      {
        LogServiceFactory.getInstance().logError("Attempting to log SIS integration message with no file log sink.");
      }
      return;
    }
    // Fields are assigned only when both arguments are present.
    _logEntry = logEntry;
    _sinkImpl = sinkImpl;
  }

  /**
   * get the log entry
   *
   * @return the log entry
   */
  public LogEntry getLogEntry()
  {
    return _logEntry;
  }

  /**
   * get the sink
   *
   * @return the sink
   */
  public DataIntegrationLogSinkImpl getSinkImpl()
  {
    return _sinkImpl;
  }
}
