/*
 * Maps RecipientListImpl onto the materialized_list table for the recipient-list loader and
 * persister. MaterializedListMappingFactory also describes this table for the MaterializedList
 * bean, with different Use settings on the list-definition and timestamp columns, so a column
 * change must be made in both maps.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * Mapping for materialized list table
 */
public class RecipientListDbMap extends ReflectionObjectMap
{
  public static final DbObjectMap MAP = new RecipientListDbMap(RecipientListImpl.class, "materialized_list");

  static
  {
    // Registered under the property name "id" that the loader's and persister's addWhere calls
    // use.
    MAP.addMapping(new DbIdMapping("id", RecipientListImpl.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbIdMapping(RecipientListDef.LIST_DEFINITION_PK1, ListDefRecord.DATA_TYPE, "list_definition_pk1", Use.INPUT, Use.NONE, false));
    MAP.addMapping(new DbStringMapping(RecipientListDef.NAME, "name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(RecipientListDef.DESCRIPTION, "description", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbCalendarMapping(RecipientListDef.TIMESTAMP, "timestamp", Use.INPUT, Use.INPUT, false));
  }

  public RecipientListDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
