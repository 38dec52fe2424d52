package blackboard.platform.dataintegration.mapping;

import blackboard.platform.dataintegration.DataIntegration;

import java.util.List;

/**
 * Extended interface for extended operations on DataIntegrationSISObjectType.
 */
public interface DataIntegrationSISObjectTypeEx extends DataIntegrationSISObjectType
{
  /**
   * Hides the base EXTENSION_POINT. Code that reads the constant through this type gets the Ex
   * identifier, while code that reads it through DataIntegrationSISObjectType still gets the base
   * identifier.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.dataIntegrationSISObjectTypeEx";

  /**
   * Similar to the base interface's getMappingScriptMetadata(), this method allow customized mapping scripts to provide additional metadata for the mapping scripts.
   *
   * @param sisObjType the SIS Object Type.
   * @param learnObjectType the Learn Object Type.
   * @param integration the DataIntegration we're modifying the mappings for.
   * @return the list of mapping script metadata.
   */
  public List<MappingScriptMetadata> getCustomMappingScriptMetadata(DataIntegrationSISObjectType sisObjType, DataIntegrationLearnObjectType learnObjectType, DataIntegration integration);
}
