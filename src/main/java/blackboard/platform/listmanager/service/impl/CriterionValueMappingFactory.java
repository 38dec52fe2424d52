package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.ListCriterion;

/**
 * Maps CriterionValue to the criterion_value table; pk1 is output-only on insert and never written
 * on update.
 */
public class CriterionValueMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * Defines fields to be mapped to the database by the persistence layer
   * @param map defines the fields to be mapped
   */
  @SuppressWarnings("boxing")
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // Internal identifier (primary key for the table criterion_value)
    map.addMapping(new DbIdMapping(CriterionValueDef.ID, CriterionValue.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Identifier used to express which criteria this value is associated with
    map.addMapping(new DbIdMapping(CriterionValueDef.LIST_CRITERION_ID, ListCriterion.DATA_TYPE, "list_criterion_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // actual criteria value
    map.addMapping(new DbStringMapping(CriterionValueDef.VALUE, "value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    return map;
  }
  
  /**
   * Built once when the class loads; every loader and persister shares this one map.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(CriterionValue.class, "criterion_value"), new CriterionValueMappingFactory());

  public static final DbObjectMap getMap()
  {
    return MAP;
  }

}
