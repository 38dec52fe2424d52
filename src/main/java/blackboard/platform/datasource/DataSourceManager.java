package blackboard.platform.datasource;

import blackboard.data.ValidationException;
import blackboard.data.datasource.DataSource;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.Map;

/**
 * Creates, finds and removes data sources, which are keyed by batch UID and by Id.
 */
public interface DataSourceManager
{
  /**
   * This is used to get the batch UID for the data source. The value will be a <code>String</code>
   */
  public static final String DATA_SOURCE_BATCH_UID = "batchUid";

  /**
   * This is used to get the description of the data source. The value will be a <code>String</code>
   */
  public static final String DATA_SOURCE_DESCRIPTION = "description";

  /**
   * Create a data source with the passed in batch UID and description
   * @param batchUid the batch uid of the data source
   * @param description user defined description of the data source
   * @return the Id of the created data source
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Id createDataSource(String batchUid, String description) throws ValidationException, PersistenceException;

  /**
   * Remove the data source with the given id
   * @param id the Id of the data source
   */
  public void removeDataSource(Id id);

  /**
   * Get the data contained in the data source with the given data source Id
   * @param dataSourceId the id of the data source
   * @return the passed back data source data
   * @throws KeyNotFoundException if no data source is found with the given Id
   */
  public Map<String, String> getDataSourceData(Id dataSourceId) throws KeyNotFoundException;

  /**
   * Is this data source already persisted?
   * @param batchUid the batchUid of the data source
   * @return true if this data source exists, false otherwise
   * @throws PersistenceException
   */
  public boolean isExistingDataSource(String batchUid) throws PersistenceException;

  /**
   * Get the Id of a data source with the given batchUid
   * @param batchUid the batchUid of the data source
   * @return the Id of the data source found with the batchUid
   * @throws KeyNotFoundException if no data source is found with the given batchUid
   * @throws PersistenceException
   */
  public Id getDataSourceId(String batchUid) throws KeyNotFoundException, PersistenceException;

  /**
   * This is a convenience method for getting a data source for the given batch UID. If the data source already exists,
   * the saved data source's Id is returned, otherwise a new data source is created and its Id is returned. This is
   * handy for cases when you are not sure if the data source exists yet or not.
   * @param batchUid String
   * @return  The Id of the found (or persisted) data source
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Id loadOrCreateDataSourceForBatchUid(String batchUid) throws ValidationException, PersistenceException;

  /**
   * Returns the data source having the passed id.
   * @param id the id of the desired data source
   * @return the desired data source
   * @throws KeyNotFoundException if no data source is found with the given Id
   */
  public DataSource loadById(Id id) throws KeyNotFoundException;

}
