/*
 * Maps RubricLink objects to the rubric_link table and builds the mapping once into the static MAP
 * that getMap shares. The property names registered here are the ones RubricLinkDbLoaderImpl and
 * RubricLinkDbPersisterImpl use in their where clauses, updates and joins.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RubricLinkMappingFactory implements MappingStrategy<DbObjectMap>
{

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(RubricLink.class,
      "rubric_link"), new RubricLinkMappingFactory());

  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new IdMapping("id", RubricLink.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    map.addMapping(new IdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    // evalEntityId is the property the loader's inner join matches against the evaluation entity's
    // id, so renaming it breaks that join.
    map.addMapping(new IdMapping("evalEntityId", EvaluationEntity.DATA_TYPE, "eval_entity_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    map.addMapping(new IntegerMapping("version", "version", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // A null sub_rubric_assoc_pk1 is meaningful: when no sub association id is given, the loaders
    // match this column with an explicit null test.
    map.addMapping(new IdMapping("subRubricAssociationId", RubricAssociation.DATA_TYPE,
        "sub_rubric_assoc_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new BooleanMapping("rubricVisible", "rubric_visible_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    // updateOtherUsedForGrading sets this flag to false on every other link that shares an
    // evalEntityId and has it true.
    map.addMapping(new BooleanMapping("usedForGrading", "used_for_grading_ind", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
