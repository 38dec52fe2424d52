package blackboard.platform.datasource.impl;

import blackboard.data.datasource.DataSource;
import blackboard.db.BbDatabase;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.datasource.DataSourceManager;
import blackboard.platform.integration.service.impl.DataSourceDbMap;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Method to manage persistence and deletion for the DataSource objects programatically.
 */
public class DataSourceManagerImpl implements DataSourceManager {

    public DataSourceManagerImpl() {}

    /**
     * Method that creates a new object in the DB with the batchId that has been passed in.
     * 
     * @param dataSourceBatchUid the batch uid of the new DataSource
     * @param description the description of the new DataSource
     * @return Id Returns the Id of the Object created.
     */
    public Id createDataSource(String dataSourceBatchUid, String description)  {
        if( StringUtil.isEmpty(dataSourceBatchUid)) {
            throw new IllegalArgumentException("dataSourceBatchUid can not be null or empty");
        }
        DataSource ds = new DataSource();
        ds.setBatchUid(dataSourceBatchUid);
        ds.setDescription(description);
        
        SimpleDAO<DataSource> dao = new SimpleDAO<DataSource>(DataSourceDbMap.MAP);
        dao.persist(ds);
        
        // The Id is read after persist, so it is the one assigned by the DAO on insert.
        return ds.getId();
    }
    
    /**
     * Method that removes the DataSource from the database
     * 
     * @param dataSourceId - the id of the DataSource to remove.
     */
    public void removeDataSource(Id dataSourceId)  {
        SimpleDAO<DataSource> dao = new SimpleDAO<DataSource>(DataSourceDbMap.MAP);
        dao.deleteById(dataSourceId);
    }
    
    /**
     * Simple method that accepts a DataSource id and returns a map containing key/value pairs
     * for two of the members of the object, description and batchUid.
     * 
     * @param dataSourceId The DataSourceId to fetch the data for.
     * @return Map<String, String> A Map of the DataSource details.
     * @throws KeyNotFoundException
     */    
    public Map<String, String> getDataSourceData(Id dataSourceId) throws KeyNotFoundException {
        
        // An unset Id is rejected up front so the lookup below always gets a real key.
        if( dataSourceId == null || ! dataSourceId.isSet()) {
            throw new IllegalArgumentException("Data source must not be null and must be set");
        }

        DataSource dataSource = loadById(dataSourceId);
        if (null != dataSource) {
            Map<String, String> map = new HashMap<String, String>();
             map.put("batchUid", dataSource.getBatchUid());
             map.put("description", dataSource.getDescription());
             return map;
        }
        // Reached only when loadById returned null instead of throwing.
        throw new KeyNotFoundException("Can not find data source by id: " + dataSourceId);
    }
    
    /**
     * Helper method to check and see if the new source already exists.
     * 
     * @param dataSourceBatchUid The batch uid passed in
     * @return boolean True/False based on if the DataSource exists for the given batch uid
     */
    public boolean isExistingDataSource(String dataSourceBatchUid) throws PersistenceException {
        if( StringUtil.isEmpty(dataSourceBatchUid) ) {
            throw new IllegalArgumentException("dataSourceBatchUid can not be null or empty");
        }
	   
        // Starts true because the lookup signals absence only by throwing KeyNotFoundException;
        // any other PersistenceException propagates instead of reporting false.
        boolean exists = true;
        try {
            loadDataSourceByBatchUid(dataSourceBatchUid);
        } catch( KeyNotFoundException e ) {
            exists = false;
        }
        return exists;
    }
    
    /**
     * 
     * @param dataSourceBatchUid  the batch uid   
     * @return Id - the Id of the DataSource matching the given batch uid.
     * @throws KeyNotFoundException if no source is found
     * @throws PersistenceException
     */
    public Id getDataSourceId(String dataSourceBatchUid)
            throws KeyNotFoundException, PersistenceException {
        if(StringUtil.isEmpty(dataSourceBatchUid)) {
            throw new IllegalArgumentException("dataSourceBatchUid can not be null or empty");
        }
        DataSource ds = loadDataSourceByBatchUid(dataSourceBatchUid);
        return ds.getId();
    }
  
    private DataSource loadDataSourceByBatchUid(String batchUid) throws PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(DataSourceDbMap.MAP);
        query.init(BbDatabase.getDefaultInstance(), DatabaseContainer.getDefaultInstance());
        query.addWhere("BatchUid", batchUid);
        try {
            // PersistenceException is rethrown as is so KeyNotFoundException and other subtypes
            // keep their type; any other failure is wrapped so callers handle only
            // PersistenceException.
            query.executeQuery(null);
        } catch (PersistenceException pe ) {
            throw pe;
        } catch (Exception exc) {
            throw new PersistenceException(exc);
        }
        // An empty result set yields null here and is turned into KeyNotFoundException, which
        // isExistingDataSource and loadOrCreateDataSourceForBatchUid rely on.
        DataSource dSource = (DataSource) query.getResult();
        if( dSource == null) {
            throw new KeyNotFoundException("Could not find data source for : " + batchUid);
        }
        return dSource;
    }
    
    /**
     * Method to attempt to first load an existing DataSource
     * and if that fails create a new one for the given batchUid.
     * 
     * @param batchUId  the batch uid   
     * @return Id - the Id for the DataSource for the given batch uid
     * @throws PersistenceException
     */
    public Id loadOrCreateDataSourceForBatchUid(String batchUId) throws PersistenceException {
        //First, attempt to retrieve the existing datasource and get the Id.       
        if(StringUtil.isEmpty(batchUId)) {
            throw new IllegalArgumentException("dataSourceBatchUid can not be null or empty");
        }
        
        Id dataSourceId = null;
        try {
          // KeyNotFoundException is the only "missing" signal here; other PersistenceExceptions
          // propagate and no DataSource is created for them.
          dataSourceId = loadDataSourceByBatchUid(batchUId).getId();
        } catch(KeyNotFoundException knf) {
            // The new DataSource gets an empty description. The lookup and the insert are separate
            // steps, so two callers racing on the same batch uid can both reach this create.
            dataSourceId = createDataSource(batchUId, "");
        }
        return dataSourceId;
    }
    
    /**
     * Method to load a DataSource by the given Id
     * @param dataSourceId Id
     * @return DataSource 
     */
    public DataSource loadById(Id dataSourceId) throws KeyNotFoundException {
        SimpleDAO<DataSource> dao = new SimpleDAO<DataSource>(DataSourceDbMap.MAP);
        return dao.loadById(dataSourceId);
    }

 }
