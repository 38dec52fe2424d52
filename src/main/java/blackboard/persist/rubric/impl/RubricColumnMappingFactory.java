/*
 * Maps RubricColumn objects onto the rubric_column table with four mappings: the id in pk1, the
 * owning rubric's Id in rubric_pk1, a header string and an integer position. The map is built once
 * at class initialization via MappingBuilder, with this class as the strategy, and getMap returns
 * that shared instance.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricColumn;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;

public class RubricColumnMappingFactory implements MappingStrategy<DbObjectMap> {

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
    new ReflectionObjectMap(RubricColumn.class, "rubric_column"),
    new RubricColumnMappingFactory());


  @Override
  public DbObjectMap buildMapping(DbObjectMap map) {
    map.addMapping(new IdMapping("id", RubricColumn.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    map.addMapping(new IdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // Header uses StringMapping with the extra true argument, as description does in the cell
    // mapping.
    map.addMapping(new StringMapping("header", "header", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    map.addMapping(new IntegerMapping("position", "position", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

    return map;
  }
  
  /**
   * Get the RubricColumn data object map.
   *
   * @return  The RubricColumn data object map.
   */
  public static final DbObjectMap getMap() {
    return MAP;
  }

}
