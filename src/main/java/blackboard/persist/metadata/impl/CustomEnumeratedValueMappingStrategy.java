/*
 * Maps CustomEnumeratedValue to the "enum_attribute_value" table. A single shared map is built
 * when the class loads, by running buildMapping over a reflection-based map of that class, and
 * getMap hands out that same instance on each call. Each mapping pairs a bean property with its
 * column and says whether the column is used on insert and on update.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class CustomEnumeratedValueMappingStrategy implements MappingStrategy<DbObjectMap>
{
  /**
   * Initialised statically, so buildMap and all of the mappings run once, when the class is first
   * initialised.
   */
  private static DbObjectMap MAP = buildMap();
  
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // pk1 is read back as output on insert and is not used on update.
    map.addMapping(new DbIdMapping("id"
        , CustomEnumeratedValue.DATA_TYPE
        , "pk1"
        , DbMapping.Use.OUTPUT, DbMapping.Use.NONE
        , true));

    map.addMapping(new DbStringMapping("persistentLabel"
        , "label"
        , DbMapping.Use.INPUT, DbMapping.Use.INPUT
        , false
        , true));
    
    map.addMapping(new DbStringMapping("stringValue"
        , "string_value"
        , DbMapping.Use.INPUT, DbMapping.Use.INPUT
        , false
        , true));
    
    // The owning type is stored as an EnumeratedAttributeType id in enum_attribute_type_pk1.
    map.addMapping(new DbIdMapping("enumeratedAttributeTypeId"
        , EnumeratedAttributeType.DATA_TYPE
        , "enum_attribute_type_pk1"
        , DbMapping.Use.INPUT, DbMapping.Use.INPUT
        , true));
    
    // elementIndex is kept in the display_order column.
    map.addMapping(new DbIntegerMapping("elementIndex"
        , "display_order"
        , DbMapping.Use.INPUT, DbMapping.Use.INPUT
        , false));
        
    map.addMapping(new DbBooleanMapping("available"
        , "available_ind"
        , DbMapping.Use.INPUT, DbMapping.Use.INPUT
        , false));
    
    return map;
  }
  
  private static DbObjectMap buildMap()
  {
    return MappingBuilder.buildMapping(new ReflectionObjectMap(CustomEnumeratedValue.class, "enum_attribute_value")
        , new CustomEnumeratedValueMappingStrategy());
  }

  public static DbObjectMap getMap()
  {
    return MAP;
  }

}
