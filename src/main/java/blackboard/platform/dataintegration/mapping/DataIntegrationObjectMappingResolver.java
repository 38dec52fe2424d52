/*
 * Exposes one object mapping to the resolver under the key data_integration_obj_map and answers
 * three method names: the mapping id as an external string, and the display names of its Learn and
 * SIS object types, which are looked up through the manager factory singleton. Any other method
 * name returns null.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.util.resolver.ResolverComponent;

public class DataIntegrationObjectMappingResolver implements ResolverComponent
{
  private DataIntegrationObjectMapping _mapping;

  public DataIntegrationObjectMappingResolver(DataIntegrationObjectMapping mapping)
  {
    _mapping = mapping;
  }

  @Override
  public String[] getKeys()
  {
    return new String[]{ "data_integration_obj_map" };
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    // Method names match regardless of case, and the attributes argument is never read.
    if ("id".equalsIgnoreCase(method))
      return _mapping.getId().toExternalString();

    else if("learn_type_name".equalsIgnoreCase(method))
    {
      return DataIntegrationObjectMappingManagerFactory.getInstance().getLearnObjectType(_mapping.getLearnObjectType()).getDisplayName();
    }

    else if("sis_type_name".equalsIgnoreCase(method))
    {
      return DataIntegrationObjectMappingManagerFactory.getInstance().getSisObjectType(_mapping.getSisObjectType()).getDisplayName();
    }

    return null;
  }
}
