/*
 * Builds the object-relational map for EvaluationEntity on the evaluation_entity table once, when
 * the class is loaded, and getMap serves that one instance to the loader and persister.
 * buildMapping binds the primary key and then one foreign key column per entity type. Each type
 * column is tagged with that Type's DataType. The loader and persister find these columns through
 * Type.getMappingName, so a new type needs a line here whose property name matches its mapping
 * name.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * Creates a mapping which maps to a foreign key for each type of EvaluationEntity
 */
public class EvaluationEntityMappingFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * The mapping built by EvaluationEntityMappingFactory
   */
  private final static DbObjectMap MAP = MappingBuilder.buildMapping( new ReflectionObjectMap(EvaluationEntity.class, "evaluation_entity"), new EvaluationEntityMappingFactory() );

  /**
   * {@inheritDoc}
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The primary key uses the entity's own DATA_TYPE and different Use flags and final flag from
    // the foreign keys below, which all pass INPUT, INPUT, false.
    map.addMapping( new IdMapping( "id", EvaluationEntity.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true ) );
    // One property per type. Which of these columns is set shows what kind of object a row
    // evaluates, and the loader's type filter tests these columns with isNotNull.
    map.addMapping( new IdMapping( "portfolioId", EvaluationEntity.Type.EPORTFOLIO.getDataType(), "prtfl_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );
    map.addMapping( new IdMapping( "evidenceAreaId", EvaluationEntity.Type.EVIDENCE_AREA.getDataType(), "evdnc_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );
    map.addMapping( new IdMapping( "evidenceSampleSetItemSampleId", EvaluationEntity.Type.EVIDENCE_SAMPLE_SET_ITEM_SAMPLE.getDataType(), "er_smpl_set_itm_smpl_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );
    map.addMapping( new IdMapping( "evidenceSampleId", EvaluationEntity.Type.EVIDENCE_SAMPLE.getDataType(), "er_sample_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );
    map.addMapping( new IdMapping( "gradebookGradeId", EvaluationEntity.Type.GRADEBOOK_GRADE.getDataType(), "gradebook_grade_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );
    map.addMapping( new IdMapping( "attemptId", EvaluationEntity.Type.ATTEMPT.getDataType(), "attempt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );
    map.addMapping( new IdMapping( "groupAttemptId", EvaluationEntity.Type.GROUP_ATTEMPT.getDataType(), "group_attempt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );
    map.addMapping( new IdMapping( "qtiResultDataId", EvaluationEntity.Type.QTI_RESULT_DATA.getDataType(), "qti_result_data_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );
    map.addMapping( new IdMapping( "gradebookLogId", EvaluationEntity.Type.GRADEBOOK_LOG.getDataType(), "gradebook_log_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false ) );

    return( map );
  }

  /**
   * Returns the mapping built by EvaluationEntityMappingFactory
   * @return the mapping built by EvaluationEntityMappingFactory
   */
  static public final  DbObjectMap  getMap()
  {
    // Every caller gets the same instance that was built when the class loaded.
    return(MAP);
  }
}
