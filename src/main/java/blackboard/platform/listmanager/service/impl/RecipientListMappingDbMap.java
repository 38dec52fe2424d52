/*
 * Maps RecipientListMapping beans onto deployment_mat_list, where each row pairs one deployment
 * with one materialized list. The loader and persister address these columns by the property names
 * from RecipientListMappingDef, and the join in RecipientListMappingDbLoaderImpl uses
 * recipientListId to reach materialized_list.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.RecipientListMapping;

/**
 * Mapping for deployment_mat_list table
 */
public class RecipientListMappingDbMap extends ReflectionObjectMap
{
  public static final DbObjectMap MAP = new RecipientListMappingDbMap(RecipientListMapping.class,  "deployment_mat_list");

  static
  {
    MAP.addMapping(new DbIdMapping("id", RecipientListMapping.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    // Typed with MaterializedList.DATA_TYPE, the same type that MaterializedListMappingFactory
    // gives the materialized list id.
    MAP.addMapping(new DbIdMapping(RecipientListMappingDef.RECIPIENT_LIST_PK1, MaterializedList.DATA_TYPE, "materialized_list_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping(RecipientListMappingDef.DEPLOYMENT_PK1, Deployment.DATA_TYPE, "deployment_pk1", Use.INPUT, Use.INPUT, false));
  }

  public RecipientListMappingDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
