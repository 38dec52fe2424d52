/*
 * Runs SIS objects from a data integration through their configured object mappings. For each
 * mapping of the object's SIS type, persistSISObject or deleteSISObject gets the learn object type
 * plugin from the extension registry and builds a persist or remove operation from it. It then
 * fills and executes that operation through the operation manager. While the integration is
 * active, it also keeps the batch uid id mapping in step. The batch processor passed in is told
 * which batch uid was handled; the overloads without one use a no-op processor. Stored mappings
 * come from the cached DAO and are merged with the integration's default mappings before use.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegration.IntegrationState;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.DataIntegrationUtil;
import blackboard.platform.dataintegration.mapping.BatchProcessor;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMappingFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationDefaultObjectMappingManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMappingManager;
import blackboard.platform.dataintegration.mapping.DataIntegrationIdMappingManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationLearnObjectType;
import blackboard.platform.dataintegration.mapping.DataIntegrationMappingException;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping.DeleteSupport;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping.InsertSupport;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManager;
import blackboard.platform.dataintegration.mapping.DataIntegrationSISObjectType;
import blackboard.platform.dataintegration.operationdefinition.OperationManagerFactory;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataIntegrationObjectMappingManagerImpl implements DataIntegrationObjectMappingManager
{
  /**
   * Each manager has its own DAO, but the caches behind it are shared singletons, so separate
   * managers see the same cached lists.
   */
  private DataIntegrationObjectMappingDAO _dao;

  public DataIntegrationObjectMappingManagerImpl()
  {
    _dao = new DataIntegrationObjectMappingDAO();
  }

  @Override
  public void removeMapping(DataIntegrationObjectMapping mapping)
  {
    // Only mappings whose id belongs to a database container are deleted; any other mapping is
    // skipped without error.
    if (mapping.getId().getContainer() != null
        && mapping.getId().getContainer() instanceof DatabaseContainer)
    {
      _dao.deleteById(mapping.getId());
    }
  }

  @Override
  public void removeMappings(List<DataIntegrationObjectMapping> mappings)
  {
    // Each mapping gets its own delete call; an exception stops the loop and leaves later mappings
    // in place.
    for (DataIntegrationObjectMapping m : mappings)
    {
      removeMapping(m);
    }
  }

  @Override
  public void saveMapping(DataIntegrationObjectMapping dom)
  {
    this._dao.persist(dom);
  }

  @Override
  public void saveMappings(List<DataIntegrationObjectMapping> doms)
  {
    for (DataIntegrationObjectMapping dom : doms)
    {
      // Each save goes through the DAO's persist, which flushes that mapping's cached lists every
      // time.
      this.saveMapping(dom);
    }
  }

  @Override
  public DataIntegrationObjectMapping loadMappingById(Id id) throws KeyNotFoundException
  {
    return _dao.loadById(id);
  }

  @Override
  public List<DataIntegrationObjectMapping> loadMappingsForIntegration(Id diId)
  {
    List<DataIntegrationObjectMapping> mappings = _dao.loadByDataIntegration(diId);

    // Defaults are loaded on every call and merged with the stored mappings, which may come from
    // cache.
    return DataIntegrationUtil.mergeWithDefaultMappings(DataIntegrationDefaultObjectMappingManagerFactory
        .getInstance().loadDefaultMappingsForIntegration(diId), mappings);
  }

  @Override
  public List<DataIntegrationObjectMapping> loadMappingsForIntegrationAndSISObjectType(Id diId,
      String sisObjectType)
  {
    // Filters the merged list in memory instead of querying by SIS type, so the result reflects
    // the merge with defaults.
    List<DataIntegrationObjectMapping> mappings = loadMappingsForIntegration(diId);

    List<DataIntegrationObjectMapping> filteredMappings = new ArrayList<DataIntegrationObjectMapping>();
    for (DataIntegrationObjectMapping mapping : mappings)
    {
      // The match ignores case, so "person" selects a mapping stored as "Person". A mapping with a
      // null SIS type would throw here, and no match gives an empty list.
      if (mapping.getSisObjectType().equalsIgnoreCase(sisObjectType))
      {
        filteredMappings.add(mapping);
      }
    }
    return filteredMappings;

  }

  @Override
  public DataIntegrationLearnObjectType getLearnObjectType(String typeName)
  {
    // The registry is searched by type name alone and the result is cast; an extension of another
    // kind under that name fails with ClassCastException.
    return (DataIntegrationLearnObjectType) ExtensionRegistryFactory.getInstance().getExtension(
        typeName);
  }

  @Override
  public List<DataIntegrationLearnObjectType> getAllLearnObjectTypes()
  {
    Collection<DataIntegrationLearnObjectType> extensions = ExtensionRegistryFactory.getInstance()
        .getExtensions("blackboard.platform.dataIntegrationLearnObjectType");

    return new ArrayList<DataIntegrationLearnObjectType>(extensions);
  }

  @Override
  public DataIntegrationSISObjectType getSisObjectType(String typeName)
  {
    return (DataIntegrationSISObjectType) ExtensionRegistryFactory.getInstance().getExtension(
        typeName);
  }

  @Override
  public List<DataIntegrationSISObjectType> getAllSISObjectTypes()
  {
    List<DataIntegrationSISObjectType> result = new ArrayList<DataIntegrationSISObjectType>();
    Collection<DataIntegrationSISObjectType> extensions = ExtensionRegistryFactory.getInstance()
        .getExtensions("blackboard.platform.dataIntegrationSISObjectType");
    // Base SIS types come first, then those from the Ex extension point; duplicates between the
    // two are kept.
    result.addAll(extensions);

    extensions = ExtensionRegistryFactory.getInstance().getExtensions(
        "blackboard.platform.dataIntegrationSISObjectTypeEx");
    result.addAll(extensions);

    return result;
  }

  @Override
  public BatchProcessor getNoOpBatchProcessor()
  {
    // Returns a new no-op processor on each call; the overloads without a batch processor use it.
    return new NoOpBatchProcessor();
  }

  @Override
  public BatchProcessor getSingleSISObjectTypeBatchProcessor(String sisObjectType,
      DataIntegration integration)
  {
    return new SingleSISObjectTypeBatchProcessor(sisObjectType, integration);
  }

  @Override
  public BatchProcessor getFullIntegrationBatchProcessor(DataIntegration integration)
  {
    return new FullIntegrationBatchProcessor(integration);
  }

  @Override
  public BatchProcessor getSingleSISObjectTypeLegacyBatchProcessor(String sisObjectType,
      DataIntegration integration)
  {
    return new SingleSISObjectTypeLegacyBatchProcessor(sisObjectType, integration);
  }

  @Override
  public BatchProcessor getFullIntegrationLegacyBatchProcessor(DataIntegration integration)
  {
    return new FullIntegrationLegacyBatchProcessor(integration);
  }

  @Override
  public void persistSISObject(String sisObjectType, Object sisObject, DataIntegration integration)
      throws DataIntegrationMappingException
  {
    persistSISObject(sisObjectType, sisObject, integration, getNoOpBatchProcessor());
  }

  /**
   * <pre>
   * To persist SIS Object:
   *  1) Retrieve Object Mapping via DataIntegration.id and SISObjectType
   *  2) Get proper DataIntegrationLearnObjectType Plugin via Mapping
   *  3) Get PersistOperation via Plugin
   *  4) Set PersistOperation.Type based on the mapping's InsertSupport
   *  5) Pass PersistOperation to DataIntegrationAttributeMappingFactory along with Object Mapping data and SIS Object
   *  6) Execute the PersistOperation if attribute mapping succeeds
   * </pre>
   */
  @Override
  public void persistSISObject(String sisObjectType, Object sisObject, DataIntegration integration,
      BatchProcessor batchProcessor) throws DataIntegrationMappingException
  {
    // The log is tied to this integration, so the skip messages below go to its log.
    Log log = DataIntegrationLogFactory.getInstanceByDataIntegration(integration);

    List<DataIntegrationObjectMapping> objMappings = loadMappingsForIntegrationAndSISObjectType(
        integration.getId(), sisObjectType);
    // Mappings for this SIS type are processed in order; the first failure ends the loop, so later
    // mappings are not run for this object.
    for (DataIntegrationObjectMapping om : objMappings)
    {

      // Set Insert mode
      InsertSupport insertSupport = om.getInsertSupport();

      // continue skips only this mapping, so later mappings are still processed for this object.
      if (insertSupport == InsertSupport.None)
      {
        log.logDebug(String.format(
            "Ignoring operation because integration is set to ignore Inserts and Updates for object type [%s]",
            sisObjectType));
        continue;
      }

      // Get Plugin for LearnObjectType
      DataIntegrationLearnObjectType learnObjectType = getLearnObjectType(om.getLearnObjectType());

      // Get Persist Operation
      PersistOperation persistOp = learnObjectType.getNewPersistOperation();
      // Attached before attribute mapping, so the operation carries the caller's processor from
      // the start.
      persistOp.setBatchProcessor(batchProcessor);

      // Any value other than InsertOnly and UpdateOnly becomes SMART_UPDATE; None has already been
      // skipped.
      switch (insertSupport)
      {
        case InsertOnly:
          persistOp.setPersistType(PersistType.CREATE);
          break;
        case UpdateOnly:
          persistOp.setPersistType(PersistType.UPDATE);
          break;
        default:
          persistOp.setPersistType(PersistType.SMART_UPDATE);
      }

      try
      {
        // Set PersistOperation Attributes
        boolean safeToPersist = DataIntegrationAttributeMappingFactory.getInstance().mapAttributes(
            om, sisObject, persistOp, integration);

        // When mapAttributes returns false, this object is aborted: the exception propagates after
        // the finally block has reported any batch uid.
        if (!safeToPersist)
        {
          throw new DataIntegrationMappingException("Persist Operation Failed.");
        }

        // The mapping is attached only after its attributes mapped successfully and before the
        // operation executes.
        persistOp.setDataIntegrationObjectMapping(om);

        OperationManagerFactory.getInstance().executeOperation(integration, persistOp);

        // record the batch uid mapping only if DI is active
        if (integration.getIntegrationState() == IntegrationState.ACTIVE)
        {
          saveBatchUidMapping(persistOp, sisObjectType, om.getLearnObjectType(),
              integration.getId());
        }
      }
      catch (DataIntegrationMappingException dime)
      {
        // Rethrown unchanged, so a mapping exception is not wrapped a second time by the handler
        // below.
        throw dime;
      }

      catch (Exception e)
      {
        // Any other failure, including one from saveBatchUidMapping, is wrapped, so callers see
        // only DataIntegrationMappingException.
        throw new DataIntegrationMappingException(e);
      }
      finally
      {
        // Runs on success and failure alike. The processor hears of a batch uid only when one is
        // set and non-null, and never for mappings skipped above, since those continue before the
        // try.
        if (persistOp.getBatchUid().isSet())
        {
          String batchUid = persistOp.getBatchUid().get();
          if (batchUid != null)
            batchProcessor.handleProcessed(sisObjectType, batchUid);
        }
      }
    }
  }

  @Override
  public void deleteSISObject(String sisObjectType, String batchUid, DataIntegration integration)
      throws DataIntegrationMappingException
  {
    deleteSISObject(sisObjectType, batchUid, integration, getNoOpBatchProcessor());
  }

  @Override
  public void deleteSISObject(String sisObjectType, String batchUid, DataIntegration integration,
      BatchProcessor batchProcessor) throws DataIntegrationMappingException
  {
    try
    {
      // The whole method is inside try, so the finally below reports the batch uid even when no
      // mapping applies or a delete fails.
      Log log = DataIntegrationLogFactory.getInstanceByDataIntegration(integration);
      List<DataIntegrationObjectMapping> objMappings = loadMappingsForIntegrationAndSISObjectType(
          integration.getId(), sisObjectType);

      for (DataIntegrationObjectMapping om : objMappings)
      {
        DeleteSupport deleteSupport = om.getDeleteSupport();
        // Deletes turned off for this mapping skip only this mapping; other mappings for the SIS
        // type still run.
        if (deleteSupport == DeleteSupport.None)
        {
          log.logDebug(String.format(
              "Ignoring delete operation for [%s] because purges of object of type [%s] are disabled for this integration",
              batchUid, sisObjectType));
          continue;
        }

        // Get Plugin for LearnObjectType
        DataIntegrationLearnObjectType learnObjectType = getLearnObjectType(om.getLearnObjectType());

        // Get Remove Operation
        RemoveOperation removeOp = learnObjectType.getNewRemoveOperation();

        // DisableOnly disables the target; every other setting that is not None deletes it.
        if (deleteSupport == DeleteSupport.DisableOnly)
        {
          removeOp.setRemoveType(RemoveType.DISABLE);
        }
        else
        {
          removeOp.setRemoveType(RemoveType.DELETE);
        }

        // Set Batch Uid
        removeOp.getBatchUid().set(batchUid);

        // Missing-key warnings are dropped, so a target that no longer exists does not block the
        // delete.
        List<ValidationWarning> warnings = getWarningsWithoutKeyNotFoundExceptions(removeOp.validate());

        // Only warnings other than missing keys stop the delete
        if (warnings.size() == 0)
        {
          try
          {
            OperationManagerFactory.getInstance().executeOperation(integration, removeOp);
          }
          catch (ValidationException e)
          {
            // Execution can also report validation problems. If only missing-key warnings remain,
            // the error is swallowed and processing goes on to the id mapping cleanup.
            warnings = getWarningsWithoutKeyNotFoundExceptions(e.getWarnings());
            if (warnings.size() > 0)
            {
              throw new DataIntegrationMappingException(e);
            }
          }

          // Reached after a successful or tolerated delete; inactive integrations leave id
          // mappings alone.
          if (integration.getIntegrationState() == IntegrationState.ACTIVE)
          {
            // remove batch uid mapping only if DI is active
            DataIntegrationIdMappingManager idMappingManager = DataIntegrationIdMappingManagerFactory.getInstance();
            // Uses the two-argument load, which always queries and ignores SIS type, so the
            // mapping is found whichever SIS type recorded it; it returns null when none exists.
            DataIntegrationIdMapping idMapping = idMappingManager.loadMapping(
                om.getLearnObjectType(), batchUid);
            if (idMapping != null)
            {
              idMappingManager.deleteMapping(idMapping.getId());
            }
          }
        }
        else
        {
          // All remaining warnings are logged before the single exception, which also ends the
          // loop for later mappings.
          for (ValidationWarning w : warnings)
          {
            log.logError(String.format("Invalid data for attribute: %s. Reason: %s", w.getError(),
                w.getConstraint()));
          }
          throw new DataIntegrationMappingException("Invalid Data");
        }
      }
    }
    finally
    {
      // Called exactly once per call with the given uid, whatever the outcome.
      batchProcessor.handleProcessed(sisObjectType, batchUid);
    }
  }

  private List<ValidationWarning> getWarningsWithoutKeyNotFoundExceptions(
      List<ValidationWarning> warnings)
  {
    return OperationManagerFactory.getInstance().getWarningsWithoutKeyNotFoundExceptions(warnings);
  }

  /**
   * Creates or updates the batch uid mapping of the persisted object.
   */
  private void saveBatchUidMapping(PersistOperation persistOp, String sisObjectType,
      String learnObjectType, Id dataIntegrationId)
  {
    // Nothing is recorded when the operation has no batch uid.
    if (persistOp.getBatchUid().isSet())
    {
      boolean differentSISType = false;
      String batchUid = persistOp.getBatchUid().get();
      DataIntegrationIdMappingManager idManager = DataIntegrationIdMappingManagerFactory
          .getInstance();
      // First tries the cached lookup on the exact SIS type, learn type and uid.
      DataIntegrationIdMapping idMap = idManager.loadMapping(sisObjectType, learnObjectType,
          persistOp.getBatchUid().get());
      
      // The fallback ignores SIS type. The flag is set even if this finds nothing, but it is only
      // read when a mapping exists.
      if (idMap == null)
      {
        idMap = idManager.loadMapping(learnObjectType, batchUid);
        differentSISType = true;
      }
        
      if(idMap != null)
      {
        // An existing mapping is rewritten only when the fallback found it, when a replacement uid
        // is set, or when it belongs to another integration; otherwise nothing is saved. Example:
        // uid "u1" is stored for SIS type "person" and is now persisted as "member" with the same
        // learn type. The exact lookup misses, the fallback finds it, and it is saved with SIS
        // type "member" and this integration.
        if(differentSISType || persistOp.getReplacementBatchUid().isSet() || (!dataIntegrationId.equals(idMap.getDataIntegrationId())))
        {
          idMap.setDataIntegrationId(dataIntegrationId);
          idMap.setSisObjectType(sisObjectType);
          if (persistOp.getReplacementBatchUid().isSet())
          {
            // The replacement uid becomes the stored uid, so later lookups use the new value.
            idMap.setBatchUID(persistOp.getReplacementBatchUid().get());
          }
          idManager.saveMapping(idMap);
        }
      }
      else
      {
        idMap = new DataIntegrationIdMapping();
        // A new mapping also takes the replacement uid when one is set, else the operation's batch
        // uid.
        idMap.setBatchUID(getEffectiveBatchUid(persistOp));
        idMap.setLearnObjectType(learnObjectType);
        idMap.setSisObjectType(sisObjectType);
        idMap.setDataIntegrationId(dataIntegrationId);
        idManager.saveMapping(idMap);        
      }
    }
  }
  
  private String getEffectiveBatchUid(PersistOperation persistOp)
  {
    // The replacement uid wins over the batch uid. Null is returned only when neither is set,
    // which saveBatchUidMapping rules out by checking the batch uid first.
    if(persistOp.getReplacementBatchUid().isSet())
    {
      return persistOp.getReplacementBatchUid().get();
    }
    
    if(persistOp.getBatchUid().isSet())
    {
      return persistOp.getBatchUid().get();
    }
    return null;
  }
}
