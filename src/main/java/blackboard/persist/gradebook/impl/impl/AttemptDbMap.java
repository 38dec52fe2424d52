/*
 * Builds the static table mapping for Attempt that the attempt loader and persister both pass to
 * the base query and persist code. Each entry ties an Attempt property name to a column of the
 * "attempt" table, and those property names are the strings the loader filters and sorts on.
 * Status is stored as a one-character code, one code for each of seven enum values. The
 * primary-key mapping takes OUTPUT/NONE and a true flag, while all the other entries take
 * INPUT/INPUT with false.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class AttemptDbMap
{
  /**
   * Filled by the static initializer below, which the JVM runs before any other class can read
   * MAP, so callers always see the complete mapping.
   */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(Attempt.class, "attempt");

    // Type tag for the result-object id, built from a class-name string rather than a class
    // literal.
    DataType RESULT_OBJECT_DATA_TYPE = new DataType("blackboard.data.qti.results.ResultObject");

    // Maps the status property to the status column. The bind calls below set the stored code for
    // each enum value.
    DbBbEnumMapping STATUS = new DbBbEnumMapping("status", "status", DbMapping.Use.INPUT,
                                                 DbMapping.Use.INPUT, false);
    // Codes run from 1 to 7. For example, NEEDS_GRADING is stored as "6" and COMPLETED as "7", the
    // two statuses for which the persister writes a grade history entry.
    STATUS.bind(IAttempt.Status.NOT_ATTEMPTED, "1");
    STATUS.bind(IAttempt.Status.ABANDONED, "2");
    STATUS.bind(IAttempt.Status.IN_PROGRESS, "3");
    STATUS.bind(IAttempt.Status.SUSPENDED, "4");
    STATUS.bind(IAttempt.Status.CANCELED, "5");
    STATUS.bind(IAttempt.Status.NEEDS_GRADING, "6");
    STATUS.bind(IAttempt.Status.COMPLETED, "7");

    STATUS.setDefault(IAttempt.Status.DEFAULT);

    // The loader's addWhere("id", …) targets this mapping, which makes pk1 the key column.
    MAP.addMapping(new DbIdMapping("id", Attempt.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                                   DbMapping.Use.NONE, true));

    // Holds the QTI result reference that loadByQtiResultId filters on.
    MAP.addMapping(new DbIdMapping("resultObjectId", RESULT_OBJECT_DATA_TYPE, "qti_result_data_pk1",
                                 DbMapping.Use.INPUT,
                                 DbMapping.Use.INPUT, false));
    // Links an attempt to its gradebook_grade row. The loader's join compares this column with
    // GG.pk1, and the persister clears cached stats by this id.
    MAP.addMapping(new DbIdMapping("outcomeId", Outcome.DATA_TYPE, "gradebook_grade_pk1",
                                   DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT, false));
    // The grade is kept as a string, with a separate float column for the numeric score.
    MAP.addMapping(new DbStringMapping("grade", "grade", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                       false, true));
    MAP.addMapping(new DbFloatMapping("score", "score", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("dateAttempted", "attempt_date", DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT, false));
    // loadByOutcomeId sorts on this property.
    MAP.addMapping(new DbCalendarMapping("dateCreated", "date_added", DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("dateModified", "date_modified", DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT, false));
    MAP.addMapping(STATUS);
    // The property name is spelled "LinkRefId", capitalised, and must match that spelling exactly
    // wherever it is referenced.
    MAP.addMapping(new DbStringMapping("LinkRefId", "linkrefid", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false));
    // Student comments, instructor comments and instructor notes are CLOB columns, each with the
    // same trailing true flag as grade.
    MAP.addMapping(new DbClobMapping("sComments", "student_comments",
                                     DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // One property backed by two columns: the submission text in student_submission and its format
    // in text_format_type.
    MAP.addMapping(new DbFormattedTextClobMapping("sSubmission",
                                                  "student_submission",
                                                  "text_format_type",
                                                  DbMapping.Use.INPUT,
                                                  DbMapping.Use.INPUT, false,
                                                  true));
    MAP.addMapping(new DbClobMapping("iComments", "instructor_comments", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                     false, true));
    MAP.addMapping(new DbClobMapping("iNotes", "instructor_notes", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                     false, true));
    // Boolean property stored in the comment_public_ind indicator column.
    MAP.addMapping(new DbBooleanMapping("commentIsPublic", "comment_public_ind", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
  }
}
