/*
 * Splits the writing of data integration log entries in two. write notifies the log listeners and
 * queues the entry paired with this sink; the queue's writer thread later calls writeToLog, which
 * does the actual file write.
 */
package blackboard.platform.dataintegration.log;

import blackboard.base.InitializationException;
import blackboard.platform.log.impl.FileLogSinkImpl;
import blackboard.platform.log.impl.LogEntry;

import java.util.Calendar;

public class DataIntegrationLogSinkImpl extends FileLogSinkImpl
{

  @Override
  protected void write(LogEntry logEntry)
  {
    // Any entry that is not a SISDataIntegrationLogEntry throws ClassCastException here, before
    // listeners or the queue are reached.
    SISDataIntegrationLogEntry diLogEntry = (SISDataIntegrationLogEntry) logEntry;
    // invoke DataIntegrationLogListener
    DataIntegrationLogListenerHelper.Factory.getInstance().onMessage(
        Calendar.getInstance(), diLogEntry.getDataIntegrationId(),
        diLogEntry.getLogLevel(), diLogEntry.toString(),
        diLogEntry.getDataSetUid());

    LogEntrySinkPair logEntrySinkPair = new LogEntrySinkPair(logEntry, this);
    
    DataIntegrationLogSinkWriter.getDataIntegrationLogSinkWriter().addLogEntryToQueue(logEntrySinkPair);
  }

  public void writeToLog(LogEntry logEntry)
  {
    super.write(logEntry);
  }
  
  public void initialize() throws InitializationException
  {
    super.initialize();
    _thread.setDaemon(true);
  }
}
