package blackboard.platform.dataintegration.mapping;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.DataIntegration;

import java.util.List;

/**
 * Handles management of object mapping -- and the central location to perform
 * an operation.
 * 
 */
@PublicAPI
public interface DataIntegrationObjectMappingManager
{
  void removeMapping(DataIntegrationObjectMapping mapping);

  @Transaction
  void removeMappings(List<DataIntegrationObjectMapping> mappings);
  
  void saveMapping(DataIntegrationObjectMapping mapping);

  @Transaction
  void saveMappings(List<DataIntegrationObjectMapping> mappings);

  /**
   * Throws KeyNotFoundException when no mapping exists for the id.
   */
  DataIntegrationObjectMapping loadMappingById(Id dataIntegrationObjectMappingId)
      throws KeyNotFoundException;

  /**
   * Get all mappings configured for the given integration, regardless of which SISObjectType is mapped.
   * @param dataIntegrationId
   * @return All mapped object mappings.
   */
  List<DataIntegrationObjectMapping> loadMappingsForIntegration(Id dataIntegrationId);

  /**
   * Get mappings for the given integration, mapped from a specific sis object type, regardless of which learn objects
   * are mapped to.
   * @param dataIntegrationId
   * @param sisObjectType
   */
  List<DataIntegrationObjectMapping> loadMappingsForIntegrationAndSISObjectType(Id dataIntegrationId,
      String sisObjectType);

  /**
   * Looks up a registered learn object type by the string its getType returns.
   */
  DataIntegrationLearnObjectType getLearnObjectType(String value);

  List<DataIntegrationLearnObjectType> getAllLearnObjectTypes();

  /**
   * Looks up a SIS object type by its type string.
   */
  DataIntegrationSISObjectType getSisObjectType(String sisObjectType);

  List<DataIntegrationSISObjectType> getAllSISObjectTypes();

  /**
   * A NoOp batch processor, does nothing; meant to be used when an ILO Type does not
   * make use of the batch processor to get learn values.
   * 
   * @return A no op batch processor.
   */
  BatchProcessor getNoOpBatchProcessor();

  /**
   * A Batch Processor that will pre load the given ILO, for the given SisObjectType,
   * and all new learn objects, of the same type.  This is for bulk loading aid.
   * 
   * @param sisObjectType The sis object type.
   * @param dataIntegration The data integration.
   * @return A non-null batch processor.
   */
  BatchProcessor getSingleSISObjectTypeBatchProcessor(String sisObjectType,
      DataIntegration dataIntegration);

  /**
   * A Batch Processor that will pre load the entire SISO and ILO as appropriate, to help with
   * bulk generation.
   * 
   * @return A entire ILO + SISO (all types) batch processor.
   */
  BatchProcessor getFullIntegrationBatchProcessor(DataIntegration dataIntegration);

  /**
   * This form takes no batch processor. The next one accepts one from the getters above for bulk
   * runs. Both run as a single transaction.
   */
  @Transaction
  void persistSISObject(String sisObjectType, Object sisObject,
      DataIntegration dataIntegration) throws Exception;

  @Transaction
  void persistSISObject(String sisObjectType, Object sisObject,
      DataIntegration dataIntegration, BatchProcessor batchProcessor) throws Exception;

  /**
   * Deletion is keyed by the SIS object UID, not by a loaded object, and runs as a single
   * transaction.
   */
  @Transaction
  void deleteSISObject(String sisObjectType, String sisObjectUID,
      DataIntegration dataIntegration) throws Exception;
  
  /**
   * Same as {@code deleteSISObject(String sisObjectType, String sisObjectUID, DataIntegration dataIntegration)}
   * with an additional {@code batchProcessor} parameter.
   */
  @Transaction
  void deleteSISObject(String sisObjectType, String sisObjectUID,
      DataIntegration dataIntegration, BatchProcessor batchProcessor) throws Exception;

  /**
   * A Batch Processor that will pre load the given ILO, for the given SisObjectType,
   * and all new learn objects, of the same type.  This is for bulk loading aid.  This is specifically for
   * the legacy TRS operations.
   * 
   * @param sisObjectType The sis object type.
   * @return A non-null batch processor.
   */
  public BatchProcessor getSingleSISObjectTypeLegacyBatchProcessor(String sisObjectType,
      DataIntegration dataIntegration);
  
  /**
   * A Batch Processor that will pre load the entire SISO and ILO as appropriate.  This is specifically for
   * the legacy TRS operations.
   * 
   * @return A entire ILO + SISO (all types) batch processor.
   */
  public BatchProcessor getFullIntegrationLegacyBatchProcessor(DataIntegration dataIntegration);



}
