/*
 * Builds, once in a static initializer, the shared DbObjectMap that ties OutcomeDefinition
 * properties to columns of the gradebook_main table. The loaders' conditions and ordering refer to
 * the property names registered here, such as courseId for crsmain_pk1, so renaming one breaks
 * those queries. Enum-valued properties are stored as short codes through DbBbEnumMapping
 * bindings.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class OutcomeDefinitionDbMap 
{

  /**
   * Null until the static block below runs, which Java does when the class is first initialized,
   * before any loader can read MAP.
   */
  public static DbObjectMap MAP = null; 
  
  static
  {
    MAP = new DbBbObjectMap( OutcomeDefinition.class, "gradebook_main" );
    
    // The AsiObject type is built from its class name string and serves as the data type of the
    // asiObjectId ids.
    DataType ASI_OBJECT_DATA_TYPE = new DataType("blackboard.data.qti.asi.AsiObject");
    
    // The id maps to pk1. It is the only mapping with uses OUTPUT and NONE and a final flag of
    // true; every other mapping uses INPUT for both.
    MAP.addMapping( new DbIdMapping( "id", OutcomeDefinition.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true ) );
    MAP.addMapping( new DbIdMapping( "asiObjectId", ASI_OBJECT_DATA_TYPE, "qti_asi_data_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbIdMapping( "courseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbIdMapping( "contentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbIdMapping( "categoryId", OutcomeDefinitionCategory.DATA_TYPE, "gradebook_type_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbIdMapping( "scaleId", OutcomeDefinitionScale.DATA_TYPE, "gradebook_translator_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbStringMapping( "title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    MAP.addMapping( new DbStringMapping( "description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    MAP.addMapping( new DbIntegerMapping( "position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbCalendarMapping( "date", "due_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbStringMapping( "linkId", "linkrefid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbFloatMapping( "possible", "possible", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbFloatMapping( "weight", "weight", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbBooleanMapping( "isVisible", "visible_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbBooleanMapping( "isHideAttempt", "hide_attempt_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbBooleanMapping( "ignoreUnscoredAttempts", "ignore_unscored_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    DbBbEnumMapping calculationTypeMapping =
        new DbBbEnumMapping("calculationType", "calculated_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // These single letters are what calculated_ind holds, and loadByCourseIdAndCalculationType
    // filters through them, so changing a code stops existing rows from matching their enum.
    calculationTypeMapping.bind(OutcomeDefinition.CalculationType.TOTAL, "T");
    calculationTypeMapping.bind(OutcomeDefinition.CalculationType.WEIGHTED_TOTAL,"W");
    calculationTypeMapping.bind(OutcomeDefinition.CalculationType.NON_CALCULATED,"N");
    MAP.addMapping(calculationTypeMapping);
    MAP.addMapping( new DbBooleanMapping( "isScorable", "scorable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbCalendarMapping( "dateCreated", "date_added", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbCalendarMapping( "dateModified", "date_modified", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbStringMapping( "handlerUrl", "ext_atmpt_handler_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbStringMapping( "analysisUrl", "ext_asmt_analysis_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbStringMapping( "scoreProviderHandle", "score_provider_handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );

    // aggregation model of the grade center
    DbBbEnumMapping AGGREGATION_MODEL = new DbBbEnumMapping( "aggregationModel", "aggregation_model", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false );
    // aggregation_model stores the codes "1" to "5". The bindings must stay as they are stored, or
    // existing rows read back as a different model.
    AGGREGATION_MODEL.bind( OutcomeDefinition.AggregationModel.LAST, "1" );
    AGGREGATION_MODEL.bind( OutcomeDefinition.AggregationModel.HIGHEST, "2" );
    AGGREGATION_MODEL.bind( OutcomeDefinition.AggregationModel.LOWEST, "3" );
    AGGREGATION_MODEL.bind( OutcomeDefinition.AggregationModel.FIRST, "4" );
    AGGREGATION_MODEL.bind( OutcomeDefinition.AggregationModel.AVERAGE, "5" );
    // setDefault registers AggregationModel.DEFAULT as this mapping's fallback value.
    AGGREGATION_MODEL.setDefault( OutcomeDefinition.AggregationModel.DEFAULT );
    MAP.addMapping( AGGREGATION_MODEL );

    // Mapped under its column name. The loader's deleted_ind = Boolean.FALSE conditions refer to
    // this property, while its hand-written SQL uses 'N' and 'Y' for the same column.
    MAP.addMapping( new DbBooleanMapping( "deleted_ind", "deleted_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );

    // to enable multiple attempts per outcome definition
    MAP.addMapping( new DbIntegerMapping( "multiple_attempts", "multiple_attempts", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
  }

}
