package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.Map;

/**
 * Manager to Interface with the LMS datasource table.
 * It is useful for retrieving information about a batchuid for associating Entity data such as Courses, Terms, Users, with an integration
 */
public interface DataSourceManager
{

    /**
     * The extension point for this manager
     */
    public static final String EXTENSION_POINT = "blackboard.platform.dataSourceManager";

    /**
     * Some utility keys in the hashtable of data returned by getDataSourceData
     */
    public static final String DATA_SOURCE_BATCH_UID = "batchUid";
    /**
     * Callers read the map from getDataSourceData by these two literal keys, so implementations
     * must put values under exactly these strings. Renaming a constant's value changes the key the
     * implementation writes and the key callers read. Callers still built against the old value
     * would then get null from Map.get instead of an error.
     */
    public static final String DATA_SOURCE_DESCRIPTION = "description";

    /**
     * To create a datasource and return the associated ID
     * @param batchUid - batch id to use as the foreign key into the system
     * @param description - short description of the batchUid datasource
     * @return datasource id of generated datasource
     * @throws ValidationException
     * @throws PersistenceException
     */
    public Id createDataSource(String batchUid, String description) throws ValidationException, PersistenceException;

    /**
     * To remove a datasource given its id
     * @param datasourceid
     */
    public void removeDataSource(Id datasourceid);

    /**
     * Query the datasource table for the data and return the resultant information
     * @param dataSourceid - the id of the datasource in question
     * @return hashtable of the constant keys DataSourceManager.DATA_SOURCE_BATCH_UID and DataSourceManager.DATA_SOURCE_DESCRIPTION
     * @throws KeyNotFoundException
     */
    public Map<String, String> getDataSourceData(Id dataSourceid) throws KeyNotFoundException;

    /**
     * Does a datasourceRow exist for the associated batch Uid
     * @param batchUid - batch uid associated with the datasource row in question
     * @return true if row exists, otherwise false
     * @throws PersistenceException - if ther is a problem querying the datasource table
     */
    public boolean isExistingDataSource(String batchUid) throws PersistenceException;

    /**
     * get the datasource associated with this batch id
     * @param batchUid
     * @return datasource ID
     * @throws KeyNotFoundException
     * @throws PersistenceException - if the datasource row could not be retrieved
     */
    public Id getDataSourceId(String batchUid) throws KeyNotFoundException, PersistenceException;
}
