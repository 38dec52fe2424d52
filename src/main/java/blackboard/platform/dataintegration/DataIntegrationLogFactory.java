package blackboard.platform.dataintegration;

import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.dataintegration.log.AggregatingLogger;
import blackboard.platform.dataintegration.log.AggregatingLoggerImpl;
import blackboard.platform.dataintegration.log.DataIntegrationLogSinkImpl;
import blackboard.platform.dataintegration.log.DataIntegrationLogger;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.log.impl.LogSink;
import blackboard.platform.log.impl.QueuableLog;
import blackboard.platform.log.impl.RollableLogger;
import blackboard.util.PropertiesReader;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Properties;

/**
 * A factory for creating a Log for a particular DataIntegration
 */
public class DataIntegrationLogFactory
{
  /**
   * Map of logs using the external string of the DataIntegration id as the key
   */
  private static final Map<String, Log> _logs = new HashMap<String, Log>();

  /**
   * One ThreadLocal per map key, shared by all threads; each thread sees only its own aggregating
   * logger, or null.
   */
  private static final Map<String, ThreadLocal<AggregatingLoggerImpl>> _aggregatingLoggerMap =
      new ConcurrentHashMap<String, ThreadLocal<AggregatingLoggerImpl>>();

  /**
   * Key to be used for the global "System" log.
   */
  private static final String NULL_LOGGER_KEY = "NULL";

  /**
   * When set, every integration and the system log resolve to this one log, skipping both
   * aggregation and the cache.
   */
  private static Log OVERRIDE_LOG = null;

  /**
   * Used only when a new log is built; logs already cached keep their sink.
   */
  private static LogSink OVERRIDE_LOG_SINK = null;

  /**
   * Creates a Log for the provided DataIntegration. If the provided DataIntegration is null a system
   * log is returned.
   *
   * @param integration
   *          the data_integration that to log for
   * @return the Log for the provided integration
   */
  public static synchronized Log getInstanceByDataIntegration(final DataIntegration integration)
  {
    // Checked first, so an override log wins even over active aggregation.
    if(OVERRIDE_LOG != null)
    {
      return OVERRIDE_LOG;
    }

    // A null integration maps to "NULL", the system log key.
    final String key = getMapKey(integration);

    // Check to see if the log manager has been used to start aggregating for this type of data integration
    final ThreadLocal<AggregatingLoggerImpl> threadLocalForLogger = _aggregatingLoggerMap.get(key);

    // Aggregation on this thread wins over the cached log, so calls made between start and finish
    // go to the aggregated list.
    if((threadLocalForLogger != null) && (threadLocalForLogger.get() != null))
    {
      return threadLocalForLogger.get();
    }

    // Return the cached log if one was already created
    if(_logs.containsKey(key))
    {
      return _logs.get(key);
    }

    else
    {
      Log log = null;
      try
      {
        final DataIntegration dataIntegration = integration;
        log = AccessController.doPrivileged(new PrivilegedExceptionAction<Log>()
        {
          @Override
          public Log run() throws Exception
          {
            Properties p = new Properties();
            p.setProperty("logFile", DataIntegrationConfigProperties.getLogFileName(dataIntegration));

            // The system log, with no integration, defaults to DEBUG.
            String defaultVerbosity = LogLevel.DEBUG.name();

            if(dataIntegration != null)
            {
              // A null log level throws NullPointerException here. It is unchecked, so it escapes
              // doPrivileged and is not caught below.
              defaultVerbosity = dataIntegration.getLogLevel().name();
            }

            p.setProperty("verbosity", defaultVerbosity);

            // Prevent data integration logs from being copied to the console
            p.setProperty("copyToConsole", String.valueOf(false));

            // Prevent source server name from being postfixed to log file name
            // on clustered nodes
            p.setProperty("renameForCluster", String.valueOf(false));

            ConfigurationService cs = ConfigurationServiceFactory.getInstance();
            BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
            Id diId = null;
            String hashKey = NULL_LOGGER_KEY;

            if(dataIntegration != null)
            {
              diId = dataIntegration.getId();
              // Same key that getMapKey builds, so the cache check above finds this log on later
              // calls.
              hashKey = diId.getExternalString();
            }

            final LogSink logSink = OVERRIDE_LOG_SINK == null ? new DataIntegrationLogSinkImpl() : OVERRIDE_LOG_SINK;

            QueuableLog logger =
                new DataIntegrationLogger("dataIntegrationLogger", logSink, new PropertiesReader(p), cs, locale, diId);

            // The rolling wrapper, not the inner logger, is what gets cached and returned.
            logger = new RollableLogger(logger);

            // Cached only after a successful build; a failed build leaves nothing in the map, so
            // the next call tries again.
            _logs.put(hashKey, logger);

            return logger;
          }
        });
      }
      catch(PrivilegedActionException e)
      {
        LogServiceFactory.getInstance().getDefaultLog().logError(
            "Failed to initialize DataIntegrationLogger for DataIntegration : " +
            (integration == null ? NULL_LOGGER_KEY : integration.getName()), e);
        // Falls back to the system log (or the default log when the system log itself failed), so
        // callers get a log instead of null on this path.
        log = integration == null ? LogServiceFactory.getInstance().getDefaultLog() : getSystemInstance();
      }

      return log;
    }
  }

  /**
   * Creates a Log for the global system log
   *
   * @return A Log for global system messages
   */
  public static Log getSystemInstance()
  {
    // Null selects the "NULL" key, so all callers share a single system log.
    return getInstanceByDataIntegration(null);
  }

  /**
   * Sets a log that is returned for every data integration instead of the regular logs.
   * @param log the override log
   */
  public static void setOverrideLog(Log log)
  {
    OVERRIDE_LOG = log;
  }

  /**
   * Sets a log sink used by newly created logs instead of the default one.
   * @param logSink the override log sink
   */
  public static void setOverrideLogSink(LogSink logSink)
  {
    OVERRIDE_LOG_SINK = logSink;
  }

  /**
   * Puts the logger into aggregating mode for this data integration. When this mode is engaged, the system log can still be
   * used, but any calls to log the given data integration's log will be redirected into
   * an aggregated list with log level filters. Aggregated logging may not be nested for the same data integration. This method
   * determines the desired log level based on the log level of the log that will receive the aggregated
   * output. If the destination log is debug, the aggregating logger will be set to debug mode, if the destination log is
   * any other level,
   * the aggregating logger will be information mode (this filters out the debug statements). If you do need to log debug
   * information in this case,
   * you should fetch the aggregating logger using the {@link #getAggregatingLogger(DataIntegration)} method, then call
   * {@link AggregatingLogger#setFilterLevel(blackboard.platform.log.LogService.Verbosity)} to set a custom filter level.
   *
   * @param di
   *          the data integration to start logging for. This can be null in which case the system logger will be affected.
   *          Note, the caller of this method must call {@link #finishAggregating(DataIntegration)} when they wish to
   *          stop
   *          aggregating for the provided data integration
   */
  public static synchronized void startAggregating(DataIntegration di)
  {
    final String key = getMapKey(di);

    ThreadLocal<AggregatingLoggerImpl> threadLocalForLogger = _aggregatingLoggerMap.get(key);

    // The ThreadLocal for a key is created once and kept; finishAggregating clears only this
    // thread's value.
    if(threadLocalForLogger == null)
    {
      threadLocalForLogger = new ThreadLocal<AggregatingLoggerImpl>();
      _aggregatingLoggerMap.put(key, threadLocalForLogger);
    }

    if(threadLocalForLogger.get() != null)
    {
      // Nesting for the same key on one thread is rejected; different integrations may aggregate
      // at the same time.
      throw new RuntimeException("Logger has already begun aggregation, this call can not be nested.");
    }

    // get the current underlying log
    Log wrappedLog = getInstanceByDataIntegration(di);

    AggregatingLoggerImpl aggregatingLogger = new AggregatingLoggerImpl(wrappedLog);

    // set a default filter level: on debug, log debug entries, else log info and above.
    LogService.Verbosity filterLevel =
        (wrappedLog.getVerbosityLevel() == LogService.Verbosity.DEBUG) ? LogService.Verbosity.DEBUG
                                                                       : LogService.Verbosity.INFORMATION;

    // For example, a DEBUG log collects DEBUG entries, while a WARNING or ERROR log still collects
    // INFORMATION and above.
    aggregatingLogger.setFilterLevel(filterLevel);

    // Set last: the getInstanceByDataIntegration call above must still see no aggregating logger,
    // or it would wrap the aggregating logger itself.
    threadLocalForLogger.set(aggregatingLogger);
  }

  /**
   * Removes aggregating for this data integration. All previously collected aggregated logging is written to
   * the log. This method must follow a call to {@link #startAggregating(DataIntegration)} on the same data integration.
   *
   * @param di
   *          the data integration to stop logging for. This can be null in which case the system logger will be affected.
   * @return the entries written to the log
   */
  public static String finishAggregating(DataIntegration di)
  {
    // Entries are written grouped by log level, not in time order.
    return finishAggregating(di, false);
  }

  /**
   * Removes aggregating for this data integration. All previously collected aggregated logging is written to
   * the log. This method must follow a call to {@link #startAggregating(DataIntegration)} on the same data integration.
   *
   * @param di
   *          the data integration to stop logging for. This can be null in which case the system logger will be affected.
   * @param recordChronologically
   *          records in exact time order if true, grouped by log level otherwise.
   * @return the entries written to the log
   */
  public static String finishAggregating(DataIntegration di, boolean recordChronologically)
  {
    final String key = getMapKey(di);

    final ThreadLocal<AggregatingLoggerImpl> threadLocalForLogger = _aggregatingLoggerMap.get(key);

    // Throws when there is no matching start on this thread, including on a second finish.
    if(threadLocalForLogger == null || threadLocalForLogger.get() == null)
    {
      throw new RuntimeException("Logger has not begun aggregation, this call must follow a call to startAggregating.");
    }

    // write the aggregated log entries to the log
    final String loggedEntries = threadLocalForLogger.get().writeToLog(recordChronologically);

    // remove references to the aggregating logger
    threadLocalForLogger.set(null);

    return loggedEntries;
  }

  /**
   * Gets the aggregating logger attached to this data integration. Callers may use the returned
   * {@link AggregatingLogger}
   * to manually write entries to the aggregated list. The aggregated list can be written to the log by the
   * {@link #finishAggregating(DataIntegration)} method. Aggregating loggers are thread local; this
   * method will only return an AggregatingLogger if {@link #startAggregating(DataIntegration)} has been called on this
   * thread. Only one AggregatingLogger per thread per data integration may be active. Once
   * {@link #finishAggregating(DataIntegration)} is called, the logger is removed, and a subsequent call
   * to {@link #startAggregating(DataIntegration)} will instantiate a new AggregatingLogger.
   *
   * @param di
   *          the data integration to get the aggregating logger for
   * @return the aggregating logger attached to this data integration and this thread.
   */
  public static AggregatingLogger getAggregatingLogger(DataIntegration di)
  {
    final String key = getMapKey(di);

    final ThreadLocal<AggregatingLoggerImpl> threadLocalForLogger = _aggregatingLoggerMap.get(key);

    if(threadLocalForLogger != null && threadLocalForLogger.get() != null)
    {
      return threadLocalForLogger.get();
    }

    // Throws rather than returning null when no aggregation is active on this thread.
    throw new RuntimeException("Logger has not begun aggregation, this call must follow a call to startAggregating.");
  }

  /**
   * @param integration the data integration to map
   * @return the key to use to fetch the map entry
   */
  private static String getMapKey(final DataIntegration integration)
  {
    String key = NULL_LOGGER_KEY;

    if(integration != null)
    {
      // The integration must already have an id; its external string keys both the log cache and
      // the aggregation map.
      key = integration.getId().getExternalString();
    }
    return key;
  }

}
