package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.dataintegration.DataIntegrationManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationDefaultObjectMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationDefaultObjectMappingManager;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The default object mappings of each integration type come from the generator registered for
 * that type handle at DataIntegrationDefaultObjectMapping.EXTENSION_POINT.
 */
public class DataIntegrationDefaultObjectMappingManagerImpl implements DataIntegrationDefaultObjectMappingManager
{
  /**
   * @return the generator of the integration's type, or null if the integration does not exist or
   *         its type has none
   */
  @Override
  public DataIntegrationDefaultObjectMapping loadGeneratorForIntegration(Id dataIntegrationId)
  {
    try
    {
      return loadGeneratorForTypeHandle(DataIntegrationManagerFactory.getInstance().loadById(dataIntegrationId)
          .getTypeHandle());
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * @return the generator of the type, or null if the type has none
   */
  @Override
  public DataIntegrationDefaultObjectMapping loadGeneratorForTypeHandle(String typeHandle)
  {
    for (DataIntegrationDefaultObjectMapping generator : getAllDefaultObjectMappingGenerators())
    {
      if (generator.getIntegrationTypeHandle().equals(typeHandle))
      {
        return generator;
      }
    }
    return null;
  }

  @Override
  public List<DataIntegrationDefaultObjectMapping> getAllDefaultObjectMappingGenerators()
  {
    Collection<DataIntegrationDefaultObjectMapping> generators = ExtensionRegistryFactory.getInstance()
        .getExtensions(DataIntegrationDefaultObjectMapping.EXTENSION_POINT);
    return new ArrayList<DataIntegrationDefaultObjectMapping>(generators);
  }

  /**
   * @return the generated mappings, or an empty list if the type has no generator
   */
  @Override
  public List<DataIntegrationObjectMapping> loadDefaultMappingsForTypeHandle(String typeHandle)
  {
    return generate(loadGeneratorForTypeHandle(typeHandle));
  }

  @Override
  public List<DataIntegrationObjectMapping> loadDefaultMappingsForIntegration(Id dataIntegrationId)
  {
    return generate(loadGeneratorForIntegration(dataIntegrationId));
  }

  private List<DataIntegrationObjectMapping> generate(DataIntegrationDefaultObjectMapping generator)
  {
    if (generator == null)
    {
      return new ArrayList<DataIntegrationObjectMapping>();
    }
    return generator.generateDefaultObjectMapping();
  }
}
