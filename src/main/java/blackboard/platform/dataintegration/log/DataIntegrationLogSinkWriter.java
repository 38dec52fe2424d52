package blackboard.platform.dataintegration.log;

import blackboard.platform.log.LogServiceFactory;

import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * This class acts as a queuing mechanism
 * for DataIntegrationLog entries.  It allows synchronous engine logging threads
 * to enter logging requests, and continue, while allowing a single writer
 * thread to serially persist the log requests
 */
public final class DataIntegrationLogSinkWriter implements Runnable
{
  private final Thread _thread;
  private final ConcurrentLinkedQueue<LogEntrySinkPair> _diLogEntries;
  private volatile boolean _closed = false;
  /**
   * One shared writer for all sinks; its thread starts as soon as this class is initialised.
   */
  private static final DataIntegrationLogSinkWriter _diLogSinkWriter = new DataIntegrationLogSinkWriter();
  private static final String THREAD_NAME = "DataIntegrationLogSinkWriter";

  private DataIntegrationLogSinkWriter()
  {
    _diLogEntries = new ConcurrentLinkedQueue<LogEntrySinkPair>();
    _thread = new Thread(this, THREAD_NAME);
    _thread.setDaemon(true);
    _thread.start();

  }

  public static DataIntegrationLogSinkWriter getDataIntegrationLogSinkWriter()
  {
    return _diLogSinkWriter;
  }

  void addLogEntryToQueue(LogEntrySinkPair logEntrySinkPair)
  {
    // Null entries are ignored.
    if (null != logEntrySinkPair)
    {
      synchronized (_diLogEntries)
      {
        _diLogEntries.add(logEntrySinkPair);
        // Notifying while holding the queue's monitor wakes the writer if it is waiting on an
        // empty queue.
        _diLogEntries.notifyAll();
      }
    }
  }

  public void run()
  {
    LogEntrySinkPair entry = null;
    try
    {
      // After close, the loop keeps running until the queue is drained, so entries queued before
      // stop are still written.
      while (!_closed || (_closed && !_diLogEntries.isEmpty()))
      {
        // if the _diLogEntries is empty we need to wait until there is
        // something in it to process
        if (_diLogEntries.isEmpty())
        {
          synchronized (_diLogEntries)
          {
            if (_diLogEntries.isEmpty() && !_closed)
            {
              _diLogEntries.wait();
            }
          }
        }
        // poll may return null after a wake-up from stop with nothing queued.
        entry = _diLogEntries.poll();
        if (null != entry)
        {

          // retrieve the DataIntegrationLogSinkImpl object so we can have
          // access to its writeToLog
          // method which persists the queued DataIntegrationLogEntry
          try
          {
            entry.getSinkImpl().writeToLog(entry.getLogEntry());
          }
          catch (Exception e)
          {
            LogServiceFactory.getInstance().logError(e.toString(), e);
          }
        }

      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError(e.toString(), e);
    }
    finally
    {
      // An exception outside a single entry write ends the writer for good; later entries are queued but not written.
      _closed = true;
    }
  }

  // stops the writer thread once the remaining queued entries are written
  public void stop()
  {
    // Set before notifying so that the woken writer sees the closed flag once the queue is empty.
    _closed = true;
    try
    {
      synchronized (_diLogEntries)
      {
        _diLogEntries.notifyAll();
      }
      if (_thread.isAlive())
      {
        _thread.join();
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError(e.toString(), e);
    }
  }

}
