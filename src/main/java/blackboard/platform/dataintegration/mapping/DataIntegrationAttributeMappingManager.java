package blackboard.platform.dataintegration.mapping;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;

import java.util.List;
import java.util.Map;

/**
 * Loads and stores user-customized attribute mappings and applies them when a SIS object is
 * mapped.
 */
public interface DataIntegrationAttributeMappingManager {

  /**
   * Retrieve attribute mappings for a particular data integration object mapping 
   * (learn object type and sis object type combination). This only gets mappings that have
   * been customized by the user.
   * @param dataIntegrationObjectMappingId Context ID.
   * @return Map of fully qualified attribute names to data integration attribute mapping records.
   */
  Map<String, DataIntegrationAttributeMapping> loadCustomizedMappings(Id dataIntegrationObjectMappingId);
  
  /**
   * This gets all the attribute mappings and sets the defaults based on the 
   * supported built-in scripts that are available.
   * @param dataIntegrationObjectMapping The object mapping.
   * @param dataIntegration The data integration.
   * @return Map of fully qualified attribute names to data integration attribute mapping records.
   */
  Map<String, DataIntegrationAttributeMapping> computeAttributeMappings(DataIntegrationObjectMapping dataIntegrationObjectMapping, DataIntegration dataIntegration);
  
  void removeMapping(DataIntegrationAttributeMapping mapping);
  
  @Transaction
  void removeMappings(List<DataIntegrationAttributeMapping> mappings);
  
  void saveMapping(DataIntegrationAttributeMapping mapping);
  
  @Transaction
  void saveMappings(List<DataIntegrationAttributeMapping> mappings);
  
  /**
   * Metadata for the built-in scripts. Names taken from it can be passed to
   * getBuiltInMappingScript.
   */
  List<MappingScriptMetadata> getBuiltInMappingScriptMetadata();
  
  /**
   * Get the full source code for a built-in script.
   * @param scriptName Script name.
   * @return The full source code.
   */
  String getBuiltInMappingScript(String scriptName);
  
  /**
   * Fills the persist operation from the SIS object using the mappings of the given object
   * mapping. Any failure from a script or lookup propagates as Exception.
   */
  boolean mapAttributes(DataIntegrationObjectMapping dataIntegrationObjectMapping, Object sisObject, PersistOperation persistOperation, DataIntegration dataIntegration) throws Exception;

  /**
   * Runs one named script for a learn and SIS object type pair against a single SIS object and
   * returns its raw result.
   */
  Object runMappingScript(String scriptName, DataIntegrationLearnObjectType learnObjectType,
      DataIntegrationSISObjectType sisObjectType, Object sisObject, DataIntegration dataIntegration) throws Exception;
  
}
