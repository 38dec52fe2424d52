/*
 * Builds three static column maps for StudentGradebookData, each with an empty table prefix.
 * GRADE_MAP gathers mappings reused from the outcome definition, attempt and score provider maps,
 * plus mappings declared here, so that one row can carry definition, attempt and grade fields
 * together. TOTAL_MAP and WEIGHTED_TOTAL_MAP then look up five of those mappings in GRADE_MAP by
 * name. Those lookups work only because Java runs static initializers in textual order, so
 * GRADE_MAP is already filled when the later blocks run.
 */
package blackboard.persist.gradebook.student.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.student.StudentGradebookData;
import blackboard.data.gradebook.student.StudentGradebookDataDef;
import blackboard.persist.gradebook.impl.impl.AttemptDbMap;
import blackboard.persist.gradebook.impl.impl.OutcomeDefinitionDbMap;
import blackboard.persist.gradebook.impl.impl.ScoreProviderDbMap;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

public class StudentGradebookDataDbMap implements StudentGradebookDataDef
{
  /**
   * Created at declaration so it exists before the first static block adds mappings to it.
   */
  public static final DbBbObjectMap GRADE_MAP = new DbBbObjectMap(StudentGradebookData.class, "");
  public static final DbBbObjectMap TOTAL_MAP;
  public static final DbBbObjectMap WEIGHTED_TOTAL_MAP;

  /**
   * Reading MAP from another class triggers that class's static initialization, so its mappings
   * are set up before they are copied into this map by name.
   */
  static
  {

    // Common Fields to Outcome & Total/Weighted Total
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("title"));

    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("date"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("courseId"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("contentId"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("possible"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("weight"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("scaleId"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("isVisible"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("scoreProviderHandle"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("handlerUrl"));
    // Mappings created here with Use.NONE for both uses are skipped by BaseDbMarshaller and left
    // out of AbstractInsertQuery's column list, so through this map they are only read, never
    // written.
    GRADE_MAP.addMapping(new DbCalendarMapping("AttemptDate", "attempt_date", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    GRADE_MAP.addMapping(new DbFloatMapping("score", "score", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    GRADE_MAP.addMapping(new DbStringMapping("grade", "grade", DbMapping.Use.NONE, DbMapping.Use.NONE, false, true));
    GRADE_MAP.addMapping(AttemptDbMap.MAP.getMapping("status"));
    // Instructor comments and gradebook status are the only mappings declared here with Use.INPUT,
    // so they are the ones bound as parameters on insert and update.
    GRADE_MAP.addMapping(new DbClobMapping("iComments", "instructor_comments", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    GRADE_MAP.addMapping(AttemptDbMap.MAP.getMapping("commentIsPublic"));
    GRADE_MAP.addMapping(new DbFloatMapping("manualScore", "manual_score", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    GRADE_MAP.addMapping(new DbStringMapping("manualGrade", "manual_grade", DbMapping.Use.NONE, DbMapping.Use.NONE, false, true));
    GRADE_MAP.addMapping(new DbFloatMapping("averageScore", "average_score", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // Stored values "1" and "2" stand for GRADED and NEEDSGRADING, and DEFAULT is registered as
    // the enum mapping's default.
    DbBbEnumMapping gradeStatus = new DbBbEnumMapping("gradebookStatus", "gradebook_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    gradeStatus.bind(Outcome.GradebookStatus.GRADED, "1");
    gradeStatus.bind(Outcome.GradebookStatus.NEEDSGRADING, "2");
    gradeStatus.setDefault(Outcome.GradebookStatus.DEFAULT);
    GRADE_MAP.addMapping(gradeStatus);
    GRADE_MAP.addMapping(ScoreProviderDbMap.MAP.getMapping("allowMultiple"));
    GRADE_MAP.addMapping(AttemptDbMap.MAP.getMapping("outcomeId"));
    GRADE_MAP.addMapping(OutcomeDefinitionDbMap.MAP.getMapping("aggregationModel"));
    // Typing these Ids with Attempt and OutcomeDefinition data types makes the keys read from
    // attempt_pk1 and outcome_definition_pk Ids of those types.
    GRADE_MAP.addMapping(new DbIdMapping("attemptId", Attempt.DATA_TYPE, "attempt_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    GRADE_MAP.addMapping(AttemptDbMap.MAP.getMapping("resultObjectId"));
    GRADE_MAP.addMapping(new DbFloatMapping("ClassAverage", "class_average", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    GRADE_MAP.addMapping(new DbIdMapping("outcomeDefinitionId", OutcomeDefinition.DATA_TYPE, "outcome_definition_pk", DbMapping.Use.NONE, DbMapping.Use.NONE, false));

  }

  /**
   * Looks up mappings by the names they carry in GRADE_MAP, so "score" resolves to the float
   * mapping declared above and "title" to the one taken from the outcome definition map.
   */
  static
  {
    TOTAL_MAP = new DbBbObjectMap(StudentGradebookData.class, "");
    TOTAL_MAP.addMapping(GRADE_MAP.getMapping("title"));
    TOTAL_MAP.addMapping(GRADE_MAP.getMapping("score"));
    TOTAL_MAP.addMapping(GRADE_MAP.getMapping("possible"));
    TOTAL_MAP.addMapping(GRADE_MAP.getMapping("scaleId"));
    TOTAL_MAP.addMapping(GRADE_MAP.getMapping("isVisible"));
  }

  /**
   * Holds the same five mappings as TOTAL_MAP in the same order, but as a separate map object.
   */
  static
  {
    WEIGHTED_TOTAL_MAP = new DbBbObjectMap(StudentGradebookData.class, "");
    WEIGHTED_TOTAL_MAP.addMapping(GRADE_MAP.getMapping("title"));
    WEIGHTED_TOTAL_MAP.addMapping(GRADE_MAP.getMapping("score"));   // score
    WEIGHTED_TOTAL_MAP.addMapping(GRADE_MAP.getMapping("possible"));   // possible
    WEIGHTED_TOTAL_MAP.addMapping(GRADE_MAP.getMapping("scaleId"));
    WEIGHTED_TOTAL_MAP.addMapping(GRADE_MAP.getMapping("isVisible"));
  }
}
