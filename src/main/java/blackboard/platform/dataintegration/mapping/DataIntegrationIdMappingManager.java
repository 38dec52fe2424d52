/*
 * Declares how to load, delete and save records that tie a SIS object's batch UID to a learn
 * object type.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.persist.Id;

/**
 * Manage persistence of identifier mappings.
 */
public interface DataIntegrationIdMappingManager
{
  /**
   * The three-argument form also narrows by learn object type. The two-argument form at the next
   * line takes only the SIS type and id.
   */
  DataIntegrationIdMapping loadMapping(String sisObjectType, String sisObjectBatchUID, String learnObjectType);
  DataIntegrationIdMapping loadMapping(String sisObjectType, String sisObjectId);
  void deleteMapping(Id dataIntegrationIdMappingId);
  void saveMapping(DataIntegrationIdMapping dataIntegrationIdMapping);
}
