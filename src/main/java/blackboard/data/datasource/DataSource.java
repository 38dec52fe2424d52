package blackboard.data.datasource;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Represents a datasource. The datasource provides a database record for
 * identifying where data may have come from such as flat file imports into
 * the Blackboard system.
 */
public class DataSource extends BbObject
{
  /**
   * getDataType returns this one shared object for every DataSource instance.
   */
  public static final DataType DATA_TYPE = new DataType(DataSource.class);

  public DataSource()
  {
    // A new data source starts with id UNSET_ID and a null batch uid and description. reset() is
    // called only after all three defaults are in place.
    _bbAttributes.setId("id", Id.UNSET_ID);
    _bbAttributes.setString(DataSourceDef.BATCH_UID, null);
    _bbAttributes.setString(DataSourceDef.DESCRIPTION, null);
    _bbAttributes.reset();
  }

  @Override
  public DataType getDataType() {
    return DATA_TYPE;
  }

  /**
   * Get batchUid value.
   * @return batchUid value
   */
  public String getBatchUid()
  {
    return _bbAttributes.getString(DataSourceDef.BATCH_UID);
  }

  /**
   * Set batchUid value.
   * @param batchUid new value
   */
  public void setBatchUid(String batchUid) {
    _bbAttributes.setString(DataSourceDef.BATCH_UID, batchUid);
  }
  /**
   * Get Description value.
   * @return Description value
   */
  public String getDescription()
  {
    return _bbAttributes.getString(DataSourceDef.DESCRIPTION);
  }

  /**
   * Set Description value.
   * @param desc new value
   */
  public void setDescription(String desc) {
    _bbAttributes.setString(DataSourceDef.DESCRIPTION, desc);
  }
}
