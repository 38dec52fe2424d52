package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.platform.dataintegration.mapping.BatchProcessor;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;

import java.util.List;

/**
 * The PersistOperation interface is intended to be implement by any operation
 * that wished to persist data in Blackboard. It defines the structure and
 * contract that all handlers can use to guarantee consistent behavior.
 * 
 */
public interface PersistOperation extends Operation 
{

  /** The Constant DATA_SOURCE_BATCH_UID_ATTRIBUTE. */
  final String DATA_SOURCE_BATCH_UID_ATTRIBUTE = "dataSourceBatchUid";
  
  /** The Constant REPLACEMENT_DATA_SOURCE_BATCH_UID_ATTRIBUTE. */  
  final String REPLACEMENT_DATA_SOURCE_BATCH_UID_ATTRIBUTE = "replacementDataSourceBatchUid";

  /** 
   * Gets the persistType field. This field determines
   * how and if a persist can or cannot be done.
   * 
   * @return the PersistType
   */
  public PersistType getPersistType();
  
  /**
   * Sets the persistType field.
   * 
   * @param persistType the PersistType
   */
  public void setPersistType(PersistType persistType);

  /**
   * Gets the data source batch uid field.
   * 
   * @return the dataSourceBatchUid as a settable String value
   */
  public SettableValue<String> getDataSourceBatchUid();

  /** 
   * Gets the batch uid field.
   * 
   * @return the batchUid as a setttable String value 
   */
  public SettableValue<String> getBatchUid();

  /**
   * Gets the replacement batch uid.
   * Could be used if batch uid changes
   * 
   * @return the batch uid of the row the operation is replacing
   */
  public SettableValue<String> getReplacementBatchUid();

  /**
   * Gets the replacement data source batch uid.
   *
   * @return the batch uid of the data source the operation is replacing
   */
  public SettableValue<String> getReplacementDataSourceBatchUid();
  
  /**
   * Sets the ignore on update fields. This list  of fields contains all the mappings that should not be updated
   * on update in smart update. In other words, if the value is in the ignore list and it is an update then do
   * not update the mapping by clearing settable value.
   * 
   * @param ignoreOnUpdateFields the ignore on update fields
   */
  public void setIgnoreOnUpdateFields(List<String> ignoreOnUpdateFields);
  
  /**
   * Gets the ignore on update fields. This list  of fields contains all the mappings that should not be updated
   * on update in smart update. In other words, if the value is in the ignore list and it is an update then do
   * not update the mapping by clearing settable value.
   * 
   * @return the ignore on update fields
   */
  public List<String> getIgnoreOnUpdateFields();  
  
  /**
   * Gets the data integration object mapping.
   * 
   * @return the data integration object mapping
   */
  public DataIntegrationObjectMapping getDataIntegrationObjectMapping();
  
  
  /**
   * Sets the data integration object mapping.
   * 
   * @param dataIntegrationObjectMapping the new data integration object mapping
   */
  public void setDataIntegrationObjectMapping(DataIntegrationObjectMapping dataIntegrationObjectMapping);
    
  /**
   * Gets the batch processor.
   * 
   * @return the batch processor object
   */
  public BatchProcessor getBatchProcessor();
  
  /**
   * Sets the batch processor.
   * 
   * @param batchProcessor the new batch processor
   */
  public void setBatchProcessor(BatchProcessor batchProcessor);
  
}
