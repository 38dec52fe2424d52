/*
 * Maps Outcome fields to the gradebook_grade table. The map is built once in a static block and
 * exposed as MAP. Each row links a course membership to a gradebook_main item, which is typed as
 * an OutcomeDefinition. It also holds a status code, the ids of four chosen attempts, an average
 * score, and a manual grade and manual score.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class OutcomeDbMap
{
  /**
   * This is filled in by the static block when the class is initialised, and all users share that
   * one instance.
   */
  public static DbObjectMap MAP = null;
  static {
    MAP = new DbBbObjectMap(Outcome.class, "gradebook_grade");
    // pk1 is mapped as output only, with no use on the second side, unlike every other column
    // here.
    MAP.addMapping(new DbIdMapping("id", Outcome.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbIdMapping("courseMembershipId", CourseMembership.DATA_TYPE, "course_users_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("outcomeDefinitionId", OutcomeDefinition.DATA_TYPE, "gradebook_main_pk1", Use.INPUT, Use.INPUT, false));
    DbBbEnumMapping GRADEBOOK_STATUS = new DbBbEnumMapping("gradebookStatus", "status", Use.INPUT, Use.INPUT, false);
	  // Status is stored as a code: GRADED as "1" and NEEDSGRADING as "2". DEFAULT has no code and
	  // is set as the mapping's default.
	  GRADEBOOK_STATUS.bind(Outcome.GradebookStatus.GRADED, "1");
	  GRADEBOOK_STATUS.bind(Outcome.GradebookStatus.NEEDSGRADING, "2");
	  GRADEBOOK_STATUS.setDefault(Outcome.GradebookStatus.DEFAULT);
	  MAP.addMapping(GRADEBOOK_STATUS);
	  // The highest, lowest, last and first attempt columns each hold an Id of the Attempt data
	  // type.
	  MAP.addMapping(new DbIdMapping("highestAttemptId", Attempt.DATA_TYPE, "highest_attempt_pk1", Use.INPUT, Use.INPUT, false));
	  MAP.addMapping(new DbIdMapping("lowestAttemptId", Attempt.DATA_TYPE, "lowest_attempt_pk1", Use.INPUT, Use.INPUT, false));
	  MAP.addMapping(new DbIdMapping("lastAttemptId", Attempt.DATA_TYPE, "last_attempt_pk1", Use.INPUT, Use.INPUT, false));
	  MAP.addMapping(new DbIdMapping("firstAttemptId", Attempt.DATA_TYPE, "first_attempt_pk1", Use.INPUT, Use.INPUT, false));
	  MAP.addMapping(new DbFloatMapping("averageScore", "average_score", Use.INPUT, Use.INPUT, false));
	  // manualGrade is the only text column, and it takes an extra trailing flag that the other
	  // mappings lack.
	  MAP.addMapping(new DbStringMapping("manualGrade", "manual_grade", Use.INPUT, Use.INPUT, false, true));
	  MAP.addMapping(new DbFloatMapping("manualScore", "manual_score", Use.INPUT, Use.INPUT, false));
  }
}
