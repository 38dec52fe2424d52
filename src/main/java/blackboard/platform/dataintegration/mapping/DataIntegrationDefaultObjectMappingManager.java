/*
 * Looks up default object mapping generators and the default mappings they supply. A lookup can
 * use either a data integration id or an integration type handle string.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;

import java.util.List;

@PublicAPI
public interface DataIntegrationDefaultObjectMappingManager
{
  DataIntegrationDefaultObjectMapping loadGeneratorForIntegration(Id dataIntegrationId);
  
  DataIntegrationDefaultObjectMapping loadGeneratorForTypeHandle(String typeHandle);
  
  /**
   * Returns the registered generators without filtering by integration or handle.
   */
  List<DataIntegrationDefaultObjectMapping> getAllDefaultObjectMappingGenerators();
  
  List<DataIntegrationObjectMapping> loadDefaultMappingsForTypeHandle(String typeHandle);
  
  List<DataIntegrationObjectMapping> loadDefaultMappingsForIntegration(Id dataIntegrationId);
}
