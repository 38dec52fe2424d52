package blackboard.platform.dataintegration;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.ExtendedData;
import blackboard.data.HasExtendedData;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.UuidFactory;

import javax.xml.bind.annotation.XmlTransient;

/**
 * This class encapsulates the data needed to configure and run data integrations.
 */
@Table("data_intgr")
public class DataIntegration extends AbstractIdentifiable implements HasExtendedData
{
  public static final DataType DATA_TYPE = new DataType(DataIntegration.class);

  /**
   * The different possible states of the DataIntegration.
   */
  @EnumValueMapping(values = {"A", "I", "L"})
  public enum IntegrationState
  {
    // Stored as "A", "I" and "L" by position in @EnumValueMapping, so reordering or adding
    // constants must keep that list in step.
    ACTIVE,
    INACTIVE,
    LOG_ONLY
  }

  /**
   * A global unique identifier (that differs from the internal ID of the DataIntegration)
   * for this DataIntegration.
   */
  @Column("guid")
  private String _guid = UuidFactory.createFormattedUuid();

  /**
   * A human-readable name for this DataIntegration.
   */
  @Column(value = "name", multiByte = true)
  private String _name;

  /**
   * An optional free-formatted description of this DataIntegration
   */
  @Column(value = "description", multiByte = true)
  private String _description;

  /**
   * A handle for the type of this integration.
   */
  @Column(value = "type_handle", multiByte = true)
  private String _typeHandle;

  /**
   * Stores the IntegrationState as a character value.
   */
  @Column("integration_state")
  private IntegrationState _integrationState;

  /**
   * For authenticated data integrations, stores the password to authenticate.
   */
  @Column(value = "auth_password", multiByte = true)
  private String _authPassword;

  /**
   * The data source batch uid associated with this data integration.
   */
  @Column(value = "data_source_batch_uid", multiByte = true)
  private String _dataSourceBatchUid;

  /**
   * The prefix for batch uids; never null.
   */
  @Column(value = "batch_uid_prefix", multiByte = true)
  private String _batchUidPrefix = "";

  /**
   * A place for a data integration to store extended information about itself.
   */
  @Column("extended_data")
  private ExtendedData _extendedData = new ExtendedData();

  /**
   * Denotes the desired log level for this data integration.
   */
  @Column("log_level")
  private LogLevel _logLevel;

  /**
   * Gets the guid of this data integration.
   */
  @XmlTransient
  public String getGuid()
  {
    return _guid;
  }

  /**
   * Sets the guid of this data integration.
   */
  public void setGuid(String guid)
  {
    // Every new instance already holds a fresh formatted UUID; this replaces it, and a null
    // argument is stored as given.
    _guid = guid;
  }

  /**
   * Gets the name of this data integration.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Sets the name of this data integration
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Gets the description of this data integration
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * Sets the description of this data integration
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * @return the typeHandle
   */
  public String getTypeHandle()
  {
    return _typeHandle;
  }

  /**
   * @param typeHandle
   *          the typeHandle to set
   */
  public void setTypeHandle(String typeHandle)
  {
    _typeHandle = typeHandle;
  }


  /**
   * Gets the state of this data integration.
   */
  public IntegrationState getIntegrationState()
  {
    return _integrationState;
  }

  /**
   * Sets the state of this data integration.
   */
  public void setIntegrationState(IntegrationState integrationState)
  {
    // Persisted as the one-letter code of the IntegrationState.
    _integrationState = integrationState;
  }

  /**
   * Gets the password used for authentication
   */
  public String getAuthPassword()
  {
    return _authPassword;
  }

  /**
   * Sets the password used for authentication
   */
  public void setAuthPassword(String authPassword)
  {
    _authPassword = authPassword;
  }

  /**
   * Gets the data_source_batch_uid associated with this data integration
   *
   * @return data_source_batch_uid
   */
  public String getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }

  /**
   * Sets the data_source_batch_uid associated with this data integration
   *
   * @param dataSourceBatchUid
   *          value to use as data_source_batch_uid
   */
  public void setDataSourceBatchUid(String dataSourceBatchUid)
  {
    _dataSourceBatchUid = dataSourceBatchUid;
  }

  /**
   * @return Returns the batch uid prefix
   */
  public String getBatchUidPrefix()
  {
    // Callers always get a string: the field's null is returned as "".
    if (_batchUidPrefix == null)
    {
      return "";
    }
    return _batchUidPrefix;
  }

  /**
   * Sets the batch uid prefix; null is stored as an empty string
   *
   * @param batchUidPrefix
   *          The new batch uid prefix to set
   */
  public void setBatchUidPrefix(String batchUidPrefix)
  {
    // Keeps the field's never-null rule: null and "" both store an empty prefix.
    if (batchUidPrefix == null)
    {
      batchUidPrefix = "";
    }
    _batchUidPrefix = batchUidPrefix;
  }

  /**
   * @see blackboard.data.HasExtendedData#getExtendedData()
   */
  @Override
  public ExtendedData getExtendedData()
  {
    return _extendedData;
  }

  /**
   * @see blackboard.data.HasExtendedData#setExtendedData(blackboard.data.ExtendedData)
   */
  @Override
  public void setExtendedData(ExtendedData ed)
  {
    // Stored as given, so null replaces the default empty ExtendedData.
    _extendedData = ed;
  }

  /**
   * @param logLevel
   *          the desired log level
   */
  public void setLogLevel(LogLevel logLevel)
  {
    // Used as the verbosity when DataIntegrationLogFactory first builds this integration's log; it
    // must not be null by then, or that build throws NullPointerException.
    _logLevel = logLevel;
  }

  /**
   * @return the desired log level
   */
  public LogLevel getLogLevel()
  {
    return _logLevel;
  }

}
