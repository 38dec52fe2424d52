/*
 * Defines string keys for gradebook objects and their properties, alongside the keys this
 * interface inherits from BbObjectDef. The constants hold no logic. They are compile-time constant
 * strings, so Java copies their values into any class that uses them. After changing a value,
 * every dependent class must be recompiled, or it keeps the old string.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObjectDef;

/**
 * Contains various constants used in accessing the gradebook data of a bb object
 * during persistence operations such as find.
 *
 */
public interface GradebookDef
  extends BbObjectDef
{
  /**
   * Most entities follow one pattern: a singular key, an id key and a plural key, each value being
   * the constant name in lowerCamelCase. ASI and result objects also have a PLIRID key.
   */
  public static final String ASI_OBJECT = "asiObject";
  public static final String ASI_OBJECT_ID = "asiObjectId";
  public static final String ASI_OBJECT_PLIRID = "asiObjectPlirid";
  public static final String ASI_OBJECTS = "asiObjects";
  public static final String ATTEMPT = "attempt";
  public static final String ATTEMPT_ID = "attemptId";
  public static final String ATTEMPTS = "attempts";
  public static final String CATEGORY = "category";
  public static final String CATEGORY_ID = "categoryId";
  public static final String CATEGORIES = "categories";
  public static final String CONTENT_ID = "contentId";
  public static final String COURSE = "course";
  public static final String COURSE_ID = "courseId";
  /**
   * COURSE_KEY and COURSE_ID are distinct keys with different values, so code must pick the one
   * matching the property it reads.
   */
  public static final String COURSE_KEY = "courseKey";
  public static final String COURSES = "courses";
  public static final String COURSE_MEMBERSHIP = "courseMembership";
  public static final String COURSE_MEMBERSHIP_ID = "courseMembershipId";
  public static final String COURSE_MEMBERSHIPS = "courseMemberships";
  public static final String OUTCOME = "outcome";
  public static final String OUTCOME_ID = "outcomeId";
  public static final String OUTCOMES = "outcomes";
  public static final String OUTCOME_DEFINITION = "outcomeDefinition";
  public static final String OUTCOME_DEFINITIONS = "outcomeDefinitions";
  public static final String OUTCOME_DEFINITION_ID = "outcomeDefinitionId";
  public static final String RESULT_OBJECT = "resultObject";
  public static final String RESULT_OBJECT_ID = "resultObjectId";
  public static final String RESULT_OBJECT_PLIRID = "resultObjectPlirid";  
  public static final String RESULT_OBJECTS = "resultObjects";  
  public static final String SCALE = "scale";
  public static final String SCALE_ID = "scaleId";
  public static final String SCALES = "scales";
  public static final String SCORE_PROVIDER_HANDLE = "scoreProviderHandle";
  public static final String USER = "user";
  public static final String USER_ID = "userId";
  public static final String USER_NAME = "userName";
  public static final String USERS = "users";

//Fields (sort of generic and can be used for many different purposes)
  public static final String AGGREGATION_MODEL = "aggregationModel"; 
  public static final String GRADEBOOK_STATUS = "gradebookStatus"; 
  /**
   * The four attempt id keys name attempts by position or by score, each with its own value.
   */
  public static final String HIGHEST_ATTEMPT_ID = "highestAttemptId";
  public static final String LOWEST_ATTEMPT_ID = "lowestAttemptId";
  public static final String LAST_ATTEMPT_ID = "lastAttemptId"; 
  public static final String FIRST_ATTEMPT_ID = "firstAttemptId";
  public static final String AVERAGE_SCORE = "averageScore";
  public static final String MANUAL_GRADE = "manualGrade";
  public static final String MANUAL_SCORE = "manualScore";
  public static final String DATE = "date";
  public static final String DATE_ADDED = "dateAdded";
  public static final String DATE_ATTEMPTED = "dateAttempted";
  public static final String DATE_CREATED = "dateCreated";
  public static final String DATE_MODIFIED = "dateModified";
  public static final String DESCRIPTION = "description";
  public static final String GRADE = "grade";
  public static final String POSITION = "position";
  public static final String POSSIBLE = "possible";
  public static final String SCORE = "score";
  public static final String STATUS = "status";
  public static final String TITLE = "title"; 
  public static final String WEIGHT = "weight";

  public static final String CALCULATION_TYPE = "calculationType";
  /**
   * These keys keep the is prefix in their values, as do IS_USER_DEFINED and IS_VISIBLE below.
   */
  public static final String IS_CALCULATED = "isCalculated";
  public static final String IS_SCORABLE = "isScorable";
  
//  User defined(not embedded content like test or survey)
  public static final String IS_USER_DEFINED =  "isUserDefined";  
  
  public static final String IS_VISIBLE = "isVisible";
  /**
   * The value here is isHideAttempt, which does not match the constant name, so searching the code
   * for hideAttempt as a string will not find this key.
   */
  public static final String HIDE_ATTEMPT = "isHideAttempt";
  public static final String IGNORE_UNSCORED_ATTEMPTS = "ignoreUnscoredAttempts";
  /**
   * These two values use underscores instead of the camelCase form used by the other keys, so they
   * cannot be rebuilt from the constant name by that pattern.
   */
  public static final String DELETED_IND = "deleted_ind";
  public static final String MULTIPLE_ATTEMPTS = "multiple_attempts";
  /**
   * The S_ and I_ prefixes survive as a lowercase s and i in the values, so sComments and
   * iComments are separate keys.
   */
  public static final String S_COMMENTS = "sComments";
  public static final String S_SUBMISSION = "sSubmission";
  public static final String I_COMMENTS = "iComments";
  public static final String COMMENT_IS_PUBLIC = "commentIsPublic";
  public static final String I_NOTES = "iNotes";
  /**
   * This value begins with a capital L, unlike every other key here. String equals in Java is
   * case-sensitive, so linkRefId would not match it.
   */
  public static final String LINKREFID = "LinkRefId";
  /**
   * LINK_ID is a different key from LINKREFID, with a different value.
   */
  public static final String LINK_ID = "linkId";
  public static final String HANDLER_URL = "handlerUrl";
  public static final String ANALYSIS_URL = "analysisUrl";
  public static final String QTI_ID = "qtiId";
}
