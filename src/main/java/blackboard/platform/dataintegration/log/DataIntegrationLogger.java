/*
 * Queued logger bound to one data integration id. Each message becomes a
 * SISDataIntegrationLogEntry carrying that id, the mapped log level, the current locale and the
 * calling thread's data set uid, and it is queued while the logger is open. The constructor opens
 * the logger itself.
 */
package blackboard.platform.dataintegration.log;

import blackboard.base.InitializationException;
import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.dataintegration.impl.DataIntegrationDataSetStatusManager;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService.Verbosity;
import blackboard.platform.log.impl.LogSink;
import blackboard.platform.log.impl.QueuedLogger;
import blackboard.util.BbSystemWrapper;
import blackboard.util.PropertiesReader;

public class DataIntegrationLogger extends QueuedLogger
{
  private Id _dataIntegrationId;
  /**
   * Held per thread, so threads sharing this logger each tag entries with their own data set; a
   * thread that never set one gets null.
   */
  private ThreadLocal <String> _dataSetUid = new ThreadLocal <String>();
  public DataIntegrationLogger(String logName, LogSink logSink,
      PropertiesReader logDefProps, ConfigurationService configService,
      BbLocale dftLocale, Id dataIntegrationId) throws InitializationException
  {
    super(logName, logSink, logDefProps, configService, dftLocale);
    _dataIntegrationId = dataIntegrationId;
    open();
  }
  
  @Override
  protected void doLogMessage(String s, Throwable throwable,
      Verbosity verbosity)
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    LogLevel logLevel = LogLevel.fromVerbosity(verbosity);
    SISDataIntegrationLogEntry entry = new SISDataIntegrationLogEntry(s, locale, throwable, _dataIntegrationId, logLevel, _dataSetUid.get());
    addDataIntegrationEntry(entry);
  }

  @Override
  protected void doLogMessage(String s, Verbosity verbosity)
  {
    doLogMessage(s, null, verbosity);
  }
  
  private void addDataIntegrationEntry(SISDataIntegrationLogEntry entry)
  {
    if (isOpen())
    {
      addEntry(entry);
    } 
    else
    {
      // After close, entries are printed to system output with a " (log closed)" suffix instead of
      // being queued.
      BbSystemWrapper.println(entry.toString() + " (log closed)");
    }
  }
  
  public void changeLogLevel(LogLevel logLevel)
  {
    // Converts by the enum constant's name, so every LogLevel name has to be a string that
    // fromExternalString accepts.
    this._verbosity = Verbosity.fromExternalString(logLevel.name());
  }
  
  /**
   * Initializes the data set status for this integration on every call, not only the first.
   */
  public void setDataSetUid(String dataSetUid)
  {
    _dataSetUid.set(dataSetUid);
    //Initialize DataSetStatus
    DataIntegrationDataSetStatusManager.Factory.getInstance().initializeDataSetStatus(_dataIntegrationId, dataSetUid);
  }
  
  public String getDataSetUid()
  {
    return _dataSetUid.get();
  }
  
  @Override
  public void close()
  {
    super.close();
  }
}
