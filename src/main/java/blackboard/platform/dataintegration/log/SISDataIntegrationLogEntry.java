package blackboard.platform.dataintegration.log;

import blackboard.persist.Id;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.impl.LogEntry;

/**
 * The LogEntry subclass for the Data Integration product
 */
public class SISDataIntegrationLogEntry extends LogEntry
{
  private Id _dataIntegrationId;
  private LogLevel _logLevel;
  private String _dataSetUid;

  /** See the {@link LogEntry#LogEntry(java.lang.String)} javadoc for further information
   * @param message
   * @param dataIntegrationId
   * @param logLevel
   * @param dataSetUid
   */
  public SISDataIntegrationLogEntry(String message, Id dataIntegrationId, LogLevel logLevel, String dataSetUid)
  {
    super(message);
    this._dataIntegrationId = dataIntegrationId;
    this._logLevel = logLevel;
    this._dataSetUid = dataSetUid;
  }

  /** See the {@link LogEntry#LogEntry(java.lang.String,blackboard.platform.intl.BbLocale,java.lang.Throwable)} javadoc
   * for further information
   * @param message
   * @param locale
   * @param th
   * @param dataIntegrationId
   * @param logLevel
   * @param dataSetUid
   */
  public SISDataIntegrationLogEntry(String message, BbLocale locale, Throwable th, Id dataIntegrationId,
                                    LogLevel logLevel, String dataSetUid)
  {
    super(message, locale, th);
    this._dataIntegrationId = dataIntegrationId;
    this._logLevel = logLevel;
    this._dataSetUid = dataSetUid;
  }

  /** See the {@link LogEntry#LogEntry(java.lang.String,java.lang.Throwable)} javadoc for further information
   * @param message
   * @param th
   * @param dataIntegrationId
   * @param dataSetUid
   */
  public SISDataIntegrationLogEntry(String message, Throwable th, Id dataIntegrationId, String dataSetUid)
  {
    // This constructor sets no log level, so getLogLevel returns null until setLogLevel is called.
    super(message, th);
    this._dataIntegrationId = dataIntegrationId;
    this._dataSetUid = dataSetUid;
  }

  /**
   * Update the data integration id
   *
   * @param dataIntegrationId
   */
  public void setDataIntegrationId(Id dataIntegrationId)
  {
    this._dataIntegrationId = dataIntegrationId;
  }

  /**
   * Get the data integration id
   *
   * @return the id that is set
   */
  public Id getDataIntegrationId()
  {
    return this._dataIntegrationId;
  }

  /**
   * Update the log level
   *
   * @param logLevel
   */
  public void setLogLevel(LogLevel logLevel)
  {
    this._logLevel = logLevel;
  }

  /**
   * Get the log level
   *
   * @return the log level that is set
   */
  public LogLevel getLogLevel()
  {
    return this._logLevel;
  }

  /**
   * Update the data set uid
   *
   * @param dataSetUid
   */
  public void setDataSetUid(String dataSetUid)
  {
    // A null uid is stored as an empty string, so this setter never leaves the field null.
    if(null == dataSetUid)
    {
      dataSetUid = "";
    }
    this._dataSetUid = dataSetUid;
  }

  /**
   * Get the data set uid
   *
   * @return the data set uid that is set, or an empty string
   */
  public String getDataSetUid()
  {
    // The constructors may store null. It is replaced lazily here so callers always get a non-null
    // string.
    if(null == this._dataSetUid)
    {
      this._dataSetUid = "";
    }
    return this._dataSetUid;
  }
}
