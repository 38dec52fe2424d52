/*
 * Maps RubricCell objects onto the rubric_cell table. It covers an id in pk1, references to a
 * RubricRow and a RubricColumn, a text description, and six float values for points, point range
 * and percentage bounds. The map is created once during class initialization by MappingBuilder,
 * using a ReflectionObjectMap for RubricCell and this class as the strategy that adds the
 * mappings. getMap hands out that single shared map.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FloatMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;

public class RubricCellMappingFactory implements MappingStrategy<DbObjectMap> {

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
    new ReflectionObjectMap(RubricCell.class, "rubric_cell"),
    new RubricCellMappingFactory());


  @Override
  public DbObjectMap buildMapping(DbObjectMap map) {
    map.addMapping(new IdMapping("id", RubricCell.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    map.addMapping(new IdMapping("rubricRowId", RubricRow.DATA_TYPE, "rubric_row_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("rubricColumnId", RubricColumn.DATA_TYPE, "rubric_column_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // StringMapping takes one more boolean than the other mappings, passed as true here; its Use
    // values and the false flag match the other non-id columns.
    map.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    // Each float property is paired with a column of the same words in snake case, for example
    // startPointRange with start_point_range.
    map.addMapping(new FloatMapping("numericPoints", "numeric_points", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("startPointRange", "start_point_range", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("endPointRange", "end_point_range", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("percentage", "percentage", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("percentageMin", "percentage_min", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("percentageMax", "percentage_max", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

    return map;
  }
  
  /**
   * Get the RubricCell data object map.
   *
   * @return  The RubricCell data object map.
   */
  public static final DbObjectMap getMap() {
    return MAP;
  }

}
