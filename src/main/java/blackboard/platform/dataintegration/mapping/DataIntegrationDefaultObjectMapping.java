package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;

import java.util.List;

/**
 * Implementations register under EXTENSION_POINT and supply default object mappings for one
 * integration type handle.
 */
@PublicAPI
public interface DataIntegrationDefaultObjectMapping
{
  public static final String EXTENSION_POINT = "blackboard.platform.dataIntegrationDefaultObjectMapping";

  String getType();

  /**
   * @return The default object mappings to be stored in the system table that represent for
   * this object generator.
   */
  List<DataIntegrationObjectMapping> generateDefaultObjectMapping();
  
  String getIntegrationTypeHandle();

}
