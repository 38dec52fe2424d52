/*
 * Builds the one shared object map that binds ListDefinitionMapping to the deployment_list_def
 * table. The static block fills the map when the class loads, so the loader and persister that
 * call getMap see all three id mappings. The id maps pk1 with use flags that differ from those of
 * the two foreign keys, list_definition_pk1 and deployment_pk1.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.listmanager.ListDefinitionMapping;

/**
 * ListDefinitionMappingDbMapFactory, used to create the ListDefinitionMappingDbMap.
 */
public class ListDefinitionMappingDbMapFactory extends ReflectionObjectMap
{
  /**
   * The property names given here are the ones that the loader's and persister's where clauses
   * refer to.
   */
  public static final DbObjectMap MAP = new ListDefinitionMappingDbMapFactory(ListDefinitionMapping.class, "deployment_list_def");
  static {
    // Unlike the two foreign keys, the id uses OUTPUT and NONE and passes true as the last
    // argument.
    MAP.addMapping(new DbIdMapping("id", ListDefinitionMapping.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                                   DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("listDefinitionId", ListDefRecord.DATA_TYPE, "list_definition_pk1", DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1", DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT, false));
  }

  public ListDefinitionMappingDbMapFactory(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

  /**
   * Returns the ListDefinitionMappingDbMap.
   *
   * @return the ListDefinitionMappingDbMap static class.
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
