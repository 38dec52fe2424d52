/*
 * Describes how a MaterializedList bean is stored in the materialized_list table. A reflection map
 * of the class is handed to MappingBuilder along with an instance of this class as the strategy,
 * and buildMapping adds the column mappings to the map it is given. The finished map is built once
 * when the class loads and is shared through getMap.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.MaterializedList;

/**
 * Database Mapping Factory for MaterializedList bean.
 */
public class MaterializedListMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * Built during class loading, so every caller of getMap receives this same instance.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(MaterializedList.class, "materialized_list"),
      new MaterializedListMappingFactory());

  @Override
  public DbObjectMap buildMapping(DbObjectMap defaultMapping)
  {
    defaultMapping.addMapping(
        new DbIdMapping("id", MaterializedList.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    defaultMapping.addMapping(
        new DbIdMapping("parentListDefinitionId", ListDefRecord.DATA_TYPE, "list_definition_pk1",
            Use.INPUT, Use.INPUT, false));

    defaultMapping
        .addMapping(
            new DbStringMapping("name", "name", Use.INPUT, Use.INPUT, false, true));

    defaultMapping.addMapping(
            new DbStringMapping("description", "description", Use.INPUT, Use.INPUT, false, true));

    // Both Use arguments are NONE here, whereas RecipientListDbMap maps the same timestamp column
    // of materialized_list with INPUT for both.
    defaultMapping.addMapping(
        new DbCalendarMapping("timestamp", "timestamp", Use.NONE, Use.NONE, false));

    defaultMapping.addMapping(
        new DateModifiedMapping());
    return defaultMapping;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
