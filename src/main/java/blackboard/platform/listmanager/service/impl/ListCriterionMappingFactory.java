package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.ListCriterion;

/**
 * Maps ListCriterion to list_criterion; the operator column stores a ListCriterion.Operator
 * constant.
 */
public class ListCriterionMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * Defines fields to be mapped to the database by the persistence layer
   * @param map defines the fields to be mapped
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // Internal identifier (primary key for the table list_criterion)
    map.addMapping(new DbIdMapping(ListCriterionDef.ID, ListCriterion.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Identifier used to express which list definition these criteria are associated with
    map.addMapping(new DbIdMapping(ListCriterionDef.LIST_DEFINITION_ID, ListDefRecord.DATA_TYPE, "list_definition_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The entity type
    map.addMapping(new DbStringMapping(ListCriterionDef.ENTITY_TYPE, "entity_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The name of the entity attribute being checked
    map.addMapping(new DbStringMapping(ListCriterionDef.ATTRIBUTE_NAME, "attribute_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The operation being performed on the field
    map.addMapping(new DbJavaEnumMapping(ListCriterionDef.OPERATOR, "operator", DbMapping.Use.INPUT, DbMapping.Use.INPUT, ListCriterion.Operator.values()));
    
    return map;
  }
  
  /**
   * Built once when the class loads; the loader's join and the persister both rely on this map.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ListCriterion.class, "list_criterion"), new ListCriterionMappingFactory());

  public static final DbObjectMap getMap()
  {
    return MAP;
  }

}
