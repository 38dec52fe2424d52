/*
 * Collects the element and attribute name strings that gradebook XML uses for settings, gradable
 * items, categories, scales, outcomes, attempts, grade history, grading periods, layouts, formulae
 * and custom views. These add to the names inherited from CommonXmlDef. Interface fields are
 * implicitly public static final, and these are compile-time constants that the compiler copies
 * into every class that reads them. Changing a value therefore takes effect only after those
 * classes are recompiled.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.persist.impl.CommonXmlDef;

/**
 * A constant declared here hides any field of the same name in CommonXmlDef for code that reads it
 * through this interface.
 */
public interface GradebookXmlDef extends CommonXmlDef
{
  /**
   * Name of the gradebook element in the XML.
   */
  public static final String STR_XML_GRADEBOOK           = "GRADEBOOK";

  /**
   * Singular and plural names, such as ATTEMPT and ATTEMPTS or SCALE and SCALES, are separate
   * constants, so reader and writer must use the same one of each pair.
   */
  public static final String STR_XML_ATTEMPT             = "ATTEMPT";
  public static final String STR_XML_ATTEMPTS            = "ATTEMPTS";
  public static final String STR_XML_CATEGORIES          = "CATEGORIES";
  public static final String STR_XML_CATEGORY            = "CATEGORY";
  public static final String STR_XML_OUTCOME             = "OUTCOME";
  public static final String STR_XML_OUTCOMEDEFINITION   = "OUTCOMEDEFINITION";
  public static final String STR_XML_OUTCOMEDEFINITIONS  = "OUTCOMEDEFINITIONS";
  public static final String STR_XML_OUTCOMES            = "OUTCOMES";
  public static final String STR_XML_SCALE               = "SCALE";
  public static final String STR_XML_SCALES              = "SCALES";
  public static final String STR_XML_SETTINGS            = "SETTINGS";
  public static final String STR_XML_SYMBOL              = "SYMBOL";
  public static final String STR_XML_SYMBOLS             = "SYMBOLS";
  public static final String STR_XML_SHOWFIRSTLAST       = "SHOWFIRSTLAST";
  public static final String STR_XML_SHOWLASTFIRST       = "SHOWLASTFIRST";
  public static final String STR_XML_SHOWSTUDENTID       = "SHOWSTUDENTID";
  public static final String STR_XML_SHOWUSERID          = "SHOWUSERID";
  public static final String STR_XML_DISPLAYAVERAGES     = "DISPLAYAVERAGES";
  public static final String STR_XML_DISPLAYCOMMENTS     = "DISPLAYCOMMENTS";
  public static final String STR_XML_WEIGHTTYPE          = "WEIGHTTYPE";

  /**
   * Names for the properties of items, scales and categories, written exactly as the strings
   * below; XML names are case-sensitive.
   */
  public static final String STR_XML_ABSOLUTE_TRANSLATION  = "ABSOLUTETRANSLATION";
  public static final String STR_XML_AGGREGATIONMODEL      = "AGGREGATIONMODEL";
  public static final String STR_XML_ANALYSISURL           = "ANALYSISURL";
  public static final String STR_XML_ASIDATAID             = "ASIDATAID";
  public static final String STR_XML_CALCULATION_TYPE    = "CALCULATIONTYPE";
  public static final String STR_XML_CATEGORYID            = "CATEGORYID";
  public static final String STR_XML_CONTENTID             = "CONTENTID";
  public static final String STR_XML_COURSEMEMBERSHIPID    = "COURSEMEMBERSHIPID";
  public static final String STR_XML_DESCRIPTION           = "DESCRIPTION";
  public static final String STR_XML_DUE                   = "DUE";
  public static final String STR_XML_EXTERNALREF           = "EXTERNALREF";
  public static final String STR_XML_HANDLERURL            = "HANDLERURL";
  public static final String STR_XML_IS_CALCULATED         = "ISCALCULATED";
  public static final String STR_XML_IS_NUMERIC_SCALE      = "ISNUMERIC";
  public static final String STR_XML_IS_PERCENTAGE_SCALE   = "ISPERCENTAGE";
  public static final String STR_XML_IS_SCORABLE           = "ISSCORABLE";
  public static final String STR_XML_IS_TABULAR_SCALE      = "ISTABULARSCALE";
  public static final String STR_XML_IS_USER_DEFINED       = "ISUSERDEFINED";
  public static final String STR_XML_IS_VISIBLE            = "ISVISIBLE";
  public static final String STR_XML_HIDE_ATTEMPT          = "HIDEATTEMPT";
  public static final String STR_XML_LOWER_BOUND           = "LOWERBOUND";
  /**
   * These two values are lowerCamelCase, unlike the uppercase names around them, so an uppercase
   * spelling would not match.
   */
  public static final String STR_XML_OLDDATECREATED        = "dateCreated";
  public static final String STR_XML_OLDDATEMODIFIED       = "dateModified";
  public static final String STR_XML_POINTS_POSSIBLE       = "POINTSPOSSIBLE";
  public static final String STR_XML_SCALEID               = "SCALEID";
  public static final String STR_XML_TITLE                 = "TITLE";
  public static final String STR_XML_TYPE                  = "TYPE";
  public static final String STR_XML_TEXT                  = "TEXT";
  public static final String STR_XML_UPPER_BOUND           = "UPPERBOUND";
  public static final String STR_XML_WEIGHT                = "WEIGHT";

  /**
   * Names for the fields of a single grade or attempt record.
   */
  public static final String STR_XML_DATEATTEMPTED         = "DATEATTEMPTED";
  public static final String STR_XML_GRADE                 = "GRADE";
  public static final String STR_XML_INSTRUCTORCOMMENTS    = "INSTRUCTORCOMMENTS";
  /**
   * Several values below repeat: STR_XML_GRADE and STR_XML_GH_GRADE are both GRADE.
   * STR_XML_INS_COMMENTS and STR_XML_INS_COMMENTS_LOG are both INSTRUCTOR_COMMENTS.
   * STR_XML_GH_ITEM_ID and STR_XML_GRADABLEITEMID are both GRADABLE_ITEM_ID.
   */
  public static final String STR_XML_COMMENT_IS_PUBLIC = "COMMENTISPUBLIC";
  public static final String STR_XML_INSTRUCTORNOTES       = "INSTRUCTORNOTES";
  public static final String STR_XML_RESULTOBJECTID        = "RESULTOBJECTID";
  public static final String STR_XML_SCORE                 = "SCORE";
  public static final String STR_XML_STATUS                = "STATUS";
  public static final String STR_XML_STUDENTCOMMENTS       = "STUDENTCOMMENTS";

  /**
   * Lowercase attribute names, unlike the uppercase element names in this interface.
   */
  public static final String STR_XML_ATTR_KEY  = "key";
  public static final String STR_XML_ATTR_VALUE  = "value";

  /**
   * Names for alias entries.
   */
  public static final String STR_XML_ALIASES   = "ALIASES";
  public static final String STR_XML_ALIAS   = "ALIAS";
  public static final String STR_XML_ENTRY   = "ENTRY";

  /**
   * Names for the fields of the gradable item and grade records read and written through this
   * interface.
   */
  public static final String STR_XML_NAME = "NAME";
  public static final String STR_XML_FLAGS = "FLAGS";
  public static final String STR_XML_MAXSCORE = "MAXSCORE";
  public static final String STR_XML_COLUMNORDER = "COLUMNORDER";
  public static final String STR_XML_GRADES = "GRADES";
  public static final String STR_XML_USERID = "USERID";
  public static final String STR_XML_2ND_SCALEID = "SECONDARY_SCALEID";
  public static final String STR_XML_DISPLAY_TITLE = "DISPLAY_TITLE";
  public static final String STR_XML_FEEDBACK_TO_USER = "FEEDBACK_TO_USER";
  /**
   * Same string as STR_XML_INS_COMMENTS further down, so the name alone cannot tell the two uses
   * apart.
   */
  public static final String STR_XML_INS_COMMENTS = "INSTRUCTOR_COMMENTS";
  public static final String STR_XML_GRADING_PERIODID = "GRADING_PERIODID";
  public static final String STR_XML_MULTIPLEATTEMPTS = "MULTIPLEATTEMPTS";
  public static final String STR_XML_OVERRIDE_GRADE = "OVERRIDE_GRADE";
  public static final String STR_XML_OVERRIDE_SCORE = "OVERRIDE_SCORE";
  public static final String STR_XML_MANUAL_CHANGE = "MANUAL_CHANGE";
  /**
   * Names for grade history entries and the user who made each change.
   */
  public static final String STR_XML_GRADE_HISTORY = "GRADE_HISTORY_ENTRIES";
  public static final String STR_XML_INS_COMMENTS_LOG = "INSTRUCTOR_COMMENTS";
  public static final String STR_XML_GH_ENTRY = "GRADE_HISTORY_ENTRY";
  public static final String STR_XML_GH_USERNAME = "USERNAME";
  public static final String STR_XML_GH_FIRSTNAME = "FIRSTNAME";
  public static final String STR_XML_GH_LASTNAME = "LASTNAME";
  public static final String STR_XML_GH_ITEM_ID = "GRADABLE_ITEM_ID";
  /**
   * Same value as STR_XML_GRADE, so changing one constant without the other splits the two uses
   * apart.
   */
  public static final String STR_XML_GH_GRADE = "GRADE";
  public static final String STR_XML_GH_IS_DELETE = "DELETE";
  public static final String STR_XML_MODIFIER_ID = "MODIFIER_ID";
  /**
   * The value written to XML is MODIFIER_ADDRESS; the constant name does not appear in the output.
   */
  public static final String STR_XML_MODIFIER_IP = "MODIFIER_ADDRESS";
  public static final String STR_XML_GH_MODIFIER_USERNAME = "MODIFIER_USERNAME";
  public static final String STR_XML_GH_MODIFIER_ROLE = "MODIFIER_ROLE";
  public static final String STR_XML_GH_MODIFIER_FIRSTNAME = "MODIFIER_FIRSTNAME";
  public static final String STR_XML_GH_MODIFIER_LASTNAME = "MODIFIER_LASTNAME";
  public static final String STR_XML_GH_DATE_LOGGED = "DATE_LOGGED";
  /**
   * Names for grading periods and their start and end dates.
   */
  public static final String STR_XML_GRADING_PERIODS = "GRADING_PERIODS";
  public static final String STR_XML_GRADING_PERIOD = "GRADING_PERIOD";
  public static final String STR_XML_GP_START_DATE = "START_DATE";
  public static final String STR_XML_GP_END_DATE = "END_DATE";
  public static final String STR_XML_POSITION = "POSITION";
  /**
   * Names for hidden course users, student info layouts and gradebook-wide defaults.
   */
  public static final String STR_XML_HIDDEN_USERS = "HIDDEN_COURSE_USERS";
  public static final String STR_XML_GB_STUDENT_INFO_LAYOUTS = "STUDENT_INFO_LAYOUTS";
  public static final String STR_XML_GB_STUDENT_INFO_LAYOUT = "STUDENT_INFO_LAYOUT";
  public static final String STR_XML_ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
  public static final String STR_XML_NUMFROZEN_COLUMNS = "NUM_FROZEN_COLUMNS";
  public static final String STR_XML_DEFAULT_GRADINGPERIODID = "DEFAULT_GRADING_PERIOD_ID";
  public static final String STR_XML_DEFAULT_CUSTOMVIEWID = "DEFAULT_CUSTOM_VIEW_ID";
  /**
   * The string is used exactly as given here, with two underscores between ITEM and ID.
   */
  public static final String STR_XML_PUBLIC_ITEMID = "PUBLIC_ITEM__ID";
  /**
   * Names for version, visibility, statistics and attempt flags.
   */
  public static final String STR_XML_VERSION  = "VERSION";
  public static final String STR_XML_DELETED = "DELETED";
  public static final String STR_XML_VISIBLEBOOK = "VISIBLE_BOOK";
  public static final String STR_XML_VISIBLEALLTERMS = "VISIBLE_ALL_TERMS";
  public static final String STR_XML_SHOWSTATSTOSTUDENT = "SHOW_STATS_TO_STUDENT";
  public static final String STR_XML_SCOREPROVIDERHANDLE = "SCORE_PROVIDER_HANDLE";
  public static final String STR_XML_SINGLE_ATTEMPT  = "SINGLE_ATTEMPT";
  public static final String STR_XML_LATEST  = "LATEST";
  public static final String STR_XML_EXEMPT  = "EXEMPT";
  public static final String STR_XML_GROUP_ATTEMPT_ID  = "GROUP_ATTEMPT_ID";
  public static final String STR_XML_STUDENTSUBMISSION  = "STUDENTSUBMISSION";
  /**
   * Names for cumulative formulae and custom views.
   */
  public static final String STR_XML_FORMULAE = "FORMULAE";
  public static final String STR_XML_FORMULA = "FORMULA";
  public static final String STR_XML_JSONTEXT = "JSON_TEXT";
  /**
   * Same value as STR_XML_GH_ITEM_ID above.
   */
  public static final String STR_XML_GRADABLEITEMID = "GRADABLE_ITEM_ID";
  public static final String STR_XML_CUSTOM_VIEWS = "CUSTOM_VIEWS";
  public static final String STR_XML_CUSTOM_VIEW = "CUSTOM_VIEW";
  public static final String STR_XML_CONTAINS_USERIDS = "CONTAINS_USERIDS";

  /**
   * Name for a group id field.
   */
  public static final String STR_XML_GROUPID = "GROUP_ID";

}
