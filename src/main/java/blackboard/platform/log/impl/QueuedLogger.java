package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.util.PropertiesReader;
import blackboard.util.Queue;

/**
 * Log that writes its output to a <code>Queue</code>, where
 * an external process can retrieve log events.
 */
public class QueuedLogger extends BaseLogger implements QueuableLog
{
  private Queue           _logQueue;
  private LogSink        _sink;
  private PropertiesReader _logDefProps;
  private boolean         _copyToConsole;
  private boolean         _closed;
  private BbLocale       _locale;
  private volatile boolean _shutdown;
  private final Object   _shutdownLock = new Object();

  /**
   * Creates a new instance of QueuedLogger
   * 
   * @param name
   *          logical name of the log
   * @param logDefProps
   *          log properties
   */
  public QueuedLogger(String name, LogSink sink, PropertiesReader logDefProps, ConfigurationService configService, BbLocale locale) throws InitializationException
  {
    super(name);
    _sink = sink;
    _logDefProps = logDefProps;

    _logQueue = new Queue();
    _locale = locale;

    // Entries are echoed without their timestamp when copyToConsole is set.
    _copyToConsole = _logDefProps.getBooleanProperty("copyToConsole");
    // verbosityLevel -- falls back to the default verbosity if not specified
    String verbosityParam = _logDefProps.getProperty("verbosity",
      LogService.Verbosity.DEFAULT.toExternalString()).trim();
    super.setVerbosityLevel(LogService.Verbosity.fromExternalString(verbosityParam));

    String logFile = _logDefProps.getProperty("logFile");
    super.setLogFileName(logFile);

    _closed = false;

    // initialize the log sink ... if it fails, everything fails
    _sink.initLogSink(this, _logDefProps, configService);
  }


  /**
   * Responsible for the logging of a normal message entry. The entry is optionally
   * echoed to the console and then put on the queue, unless the log is closed.
   *
   * @param message The message to log.
   */
  protected void doLogMessage(String message)
  {
    LogEntry entry = new LogEntry(message, _locale, null);

    // Timestamps are off for the console echo and restored before queuing, so only the sink output
    // carries them.
    boolean ts = entry._useTimestamps;
    entry._useTimestamps = false;

    // After close an entry is still printed with a marker but never queued, so it does not reach
    // the sink.
    if (_closed)
      System.out.println(entry.toString() + " (log closed)");
    else if(_copyToConsole)
      System.out.println(entry.toString());

    entry._useTimestamps = ts;

    if (! _closed)
      _logQueue.put(entry);
  }


  /**
   * Responsible for logging of an exceptional message entry. The entry is optionally
   * echoed to the console and then put on the queue, unless the log is closed.
   *
   * @param message The message to log.
   * @param error The error that triggered this event.
   */
  protected void doLogMessage(String message, Throwable error)
  {
    LogEntry entry = new LogEntry(message, _locale, error);

    boolean ts = entry._useTimestamps;
    entry._useTimestamps = false;

    if (_closed)
      System.out.println(entry.toString() + " (log closed)");
    else if(_copyToConsole)
      System.out.println(entry.toString());

    entry._useTimestamps = ts;

    if (! _closed)
      _logQueue.put(entry);
  }


  /**
   * Puts an entry built by a subclass on the queue.
   */
  protected void addEntry(LogEntry entry)
  {
    _logQueue.put(entry);
  }


  /**
   * Flushes output (if any) to persistent storage (if any).
   */
  public void flush()
  {
    _sink.flush();
  }


  /**
   * Returns whether this log has not been closed yet.
   */
  public boolean isOpen()
  {
    return(!_closed);
  }


  /**
   * Opens this log by starting its sink. A closed log cannot be reopened.
   *
   * @throws InitializationException Thrown if the Log has already been closed.
   */
  public void open()
    throws InitializationException
  {
    if(_closed)
        throw new InitializationException("Log implementation doesn't support being reopened");

      // A second call starts the sink thread again, which the thread class rejects.
      _sink.start();
  }


  /**
   * Closes this Log and performs any necessary cleanup. This method should be called (at minimum) any time the
   * <code>BaseLogService</code> containing this Log is shut down.
   */
  public void close()
  {
    // The sink is stopped before the closed flag is set, so entries logged during its drain are
    // still queued and written.
    _sink.flush();
    _sink.stop();
    _closed = true;
  }


  public int numMessagesInQueue()
  {
    return(_logQueue.size());
  }
  

  public LogEntry removeNextMessage(boolean block) throws InterruptedException
  {

    // A blocking remove waits until an entry is available and may be interrupted.
    return(block ? (LogEntry)_logQueue.doRemove() : (LogEntry)_logQueue.nonBlockingRemove());

  }

  /**
   * Waits for the next entry until {@link #shutdown()} is called; after that it returns what is
   * left in the queue and then null.
   */
  public LogEntry removeNextMessage() throws InterruptedException
  {
    while (true)
    {
      LogEntry entry = (LogEntry)_logQueue.nonBlockingRemove();
      if (entry != null || _shutdown)
      {
        return entry;
      }
      synchronized (_shutdownLock)
      {
        if (!_shutdown)
        {
          _shutdownLock.wait(SHUTDOWN_POLL_MILLIS);
        }
      }
    }
  }

  /**
   * Releases a sink thread waiting in {@link #removeNextMessage()}.
   */
  public void shutdown()
  {
    synchronized (_shutdownLock)
    {
      _shutdown = true;
      _shutdownLock.notifyAll();
    }
  }

  private static final long SHUTDOWN_POLL_MILLIS = 100;

}
