/*
 * Declares how RubricCellEvaluation objects map onto the rubric_cell_eval table. It covers an id
 * in pk1, three Id references typed as RubricEvaluation, RubricRow and RubricCell, a float
 * selected percent, an override flag and formatted feedback. The map is built once at class
 * initialization through MappingBuilder, with this class as the strategy, and getMap returns that
 * one shared instance.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FloatMapping;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RubricCellEvaluationMappingFactory implements MappingStrategy<DbObjectMap> {

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
    new ReflectionObjectMap(RubricCellEvaluation.class, "rubric_cell_eval"),
    new RubricCellEvaluationMappingFactory());


  @Override
  public DbObjectMap buildMapping(DbObjectMap map) {
    // As in the other mapping factories here, only id uses OUTPUT, NONE and a true last argument.
    map.addMapping(new IdMapping("id", RubricCellEvaluation.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    map.addMapping(new IdMapping("rubricEvaluationId", RubricEvaluation.DATA_TYPE, "rubric_eval_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("rubricRowId", RubricRow.DATA_TYPE, "rubric_row_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("rubricCellId", RubricCell.DATA_TYPE, "rubric_cell_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("selectedPercent", "selected_percent", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new BooleanMapping("overrideInd", "override_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // Unlike the other mappings, this one binds a single property to two columns: feedback for the
    // text and feedback_format_type alongside it.
    map.addMapping(new FormattedTextMapping("feedback", "feedback", "feedback_format_type", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

    return map;
  }
  
  /**
   * Get the RubricCellEvaluation data object map.
   *
   * @return  The RubricCellEvaluation data object map.
   */
  public static final DbObjectMap getMap() {
    // Returns the same static instance on every call; nothing is rebuilt per call.
    return MAP;
  }

}
