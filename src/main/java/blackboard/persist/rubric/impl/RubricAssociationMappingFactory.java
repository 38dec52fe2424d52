/*
 * Describes how RubricAssociation objects are stored in the rubric_association table, with one
 * mapping per property and the column it reads and writes. A single map is built once, when the
 * class is initialized. MappingBuilder receives a ReflectionObjectMap for that class and table,
 * plus an instance of this class as the strategy whose buildMapping adds the column mappings.
 * Callers obtain that shared map through getMap.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RubricAssociationMappingFactory implements MappingStrategy<DbObjectMap> {

  /**
   * Built during class initialization, so the map exists before any call to getMap and is the same
   * object for every caller.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
    new ReflectionObjectMap(RubricAssociation.class, "rubric_association"),
    new RubricAssociationMappingFactory());


  @Override
  public DbObjectMap buildMapping(DbObjectMap map) {
    // The id mapping is the only one here with OUTPUT and NONE and a true last argument; every
    // other mapping passes INPUT, INPUT and false.
    map.addMapping(new IdMapping("id", RubricAssociation.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    map.addMapping(new IdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("associationEntityId", AssociationEntity.DATA_TYPE, "association_entity_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // subRubricAssociationId is typed with RubricAssociation.DATA_TYPE, the same data type as id
    // itself.
    map.addMapping(new IdMapping("subRubricAssociationId", RubricAssociation.DATA_TYPE, "sub_rubric_assoc_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new IntegerMapping("version", "version", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new BooleanMapping("rubricVisible", "rubric_visible_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new BooleanMapping("displayBeforeGrading", "display_before_grading", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new BooleanMapping("displayAfterGrading", "display_after_grading", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new BooleanMapping("displayGradedRubric", "display_graded_rubric", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new IntegerMapping("percentOfGrade", "percent_of_grade", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

    return map;
  }

  /**
   * Get the RubricAssociation data object map.
   *
   * @return  The RubricAssociation data object map.
   */
  public static final DbObjectMap getMap() {
    return MAP;
  }

}
