/*
 * Holds the element and attribute name strings used for gradebook XML, as constants in an
 * interface that extends CommonXmlDef, so any class implementing it can use these names
 * unqualified alongside the inherited common ones. Each field is implicitly public, static and
 * final. XML names are case-sensitive, so the exact spelling of each value, not the constant's
 * name, decides what matches in a document.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Used to get the specific XML element names for the different pieces of
 * Gradebook data persisted to or retrieved from Blackboard.
 *
 */
public interface GradebookXmlDef extends CommonXmlDef
{

  public static final String STR_XML_GRADEBOOK = "GRADEBOOK";

  public static final String STR_XML_ATTEMPT = "ATTEMPT";

  /**
   * Singular and plural names come in pairs here (ATTEMPT and ATTEMPTS, CATEGORY and CATEGORIES,
   * OUTCOME and OUTCOMES, OUTCOMEDEFINITION and OUTCOMEDEFINITIONS, SCALE and SCALES, SYMBOL and
   * SYMBOLS), and each of the two is a distinct name, so using one in place of the other will not
   * match.
   */
  public static final String STR_XML_ATTEMPTS = "ATTEMPTS";

  public static final String STR_XML_CATEGORIES = "CATEGORIES";

  public static final String STR_XML_CATEGORY = "CATEGORY";

  public static final String STR_XML_OUTCOME = "OUTCOME";

  public static final String STR_XML_OUTCOMEDEFINITION = "OUTCOMEDEFINITION";

  public static final String STR_XML_OUTCOMEDEFINITIONS = "OUTCOMEDEFINITIONS";

  public static final String STR_XML_OUTCOMES = "OUTCOMES";

  public static final String STR_XML_SCALE = "SCALE";

  public static final String STR_XML_SCALES = "SCALES";

  public static final String STR_XML_SETTINGS = "SETTINGS";

  public static final String STR_XML_SYMBOL = "SYMBOL";

  public static final String STR_XML_SYMBOLS = "SYMBOLS";

  public static final String STR_XML_SHOWFIRSTLAST = "SHOWFIRSTLAST";

  public static final String STR_XML_SHOWLASTFIRST = "SHOWLASTFIRST";

  public static final String STR_XML_SHOWSTUDENTID = "SHOWSTUDENTID";

  public static final String STR_XML_SHOWUSERID = "SHOWUSERID";

  public static final String STR_XML_DISPLAYAVERAGES = "DISPLAYAVERAGES";

  public static final String STR_XML_DISPLAYCOMMENTS = "DISPLAYCOMMENTS";

  public static final String STR_XML_WEIGHTTYPE = "WEIGHTTYPE";
  
  /**
   * The value has no underscore although the constant name does, so when tracing a name seen in
   * XML, search for ABSOLUTETRANSLATION rather than ABSOLUTE_TRANSLATION.
   */
  public static final String STR_XML_ABSOLUTE_TRANSLATION = "ABSOLUTETRANSLATION";

  public static final String STR_XML_AGGREGATIONMODEL = "AGGREGATIONMODEL";

  public static final String STR_XML_ANALYSISURL = "ANALYSISURL";

  public static final String STR_XML_ASIDATAID = "ASIDATAID";

  public static final String STR_XML_CALCULATION_TYPE = "CALCULATIONTYPE";

  public static final String STR_XML_CATEGORYID = "CATEGORYID";

  public static final String STR_XML_CONTENTID = "CONTENTID";

  public static final String STR_XML_COURSEMEMBERSHIPID = "COURSEMEMBERSHIPID";

  public static final String STR_XML_DESCRIPTION = "DESCRIPTION";

  public static final String STR_XML_DUE = "DUE";

  public static final String STR_XML_EXTERNALREF = "EXTERNALREF";

  public static final String STR_XML_HANDLERURL = "HANDLERURL";

  public static final String STR_XML_IS_CALCULATED = "ISCALCULATED";

  /**
   * This value and the percentage one omit the word SCALE that their constant names carry, giving
   * ISNUMERIC and ISPERCENTAGE, while the tabular one keeps it as ISTABULARSCALE.
   */
  public static final String STR_XML_IS_NUMERIC_SCALE = "ISNUMERIC";

  public static final String STR_XML_IS_PERCENTAGE_SCALE = "ISPERCENTAGE";

  public static final String STR_XML_IS_SCORABLE = "ISSCORABLE";

  public static final String STR_XML_IS_TABULAR_SCALE = "ISTABULARSCALE";

  public static final String STR_XML_IS_USER_DEFINED = "ISUSERDEFINED";

  public static final String STR_XML_IS_VISIBLE = "ISVISIBLE";

  public static final String STR_XML_HIDE_ATTEMPT = "HIDEATTEMPT";

  public static final String STR_XML_LOWER_BOUND = "LOWERBOUND";

  /**
   * Unlike nearly every other name here, the two old date names are camelCase, so a lookup for
   * DATECREATED or DATEMODIFIED would not match them.
   */
  public static final String STR_XML_OLDDATECREATED = "dateCreated";

  public static final String STR_XML_OLDDATEMODIFIED = "dateModified";

  public static final String STR_XML_POINTS_POSSIBLE = "POINTSPOSSIBLE";

  public static final String STR_XML_SCALEID = "SCALEID";

  public static final String STR_XML_TITLE = "TITLE";

  public static final String STR_XML_TYPE = "TYPE";

  public static final String STR_XML_UPPER_BOUND = "UPPERBOUND";

  public static final String STR_XML_WEIGHT = "WEIGHT";

  public static final String STR_XML_DATEATTEMPTED = "DATEATTEMPTED";

  public static final String STR_XML_GRADE = "GRADE";

  public static final String STR_XML_INSTRUCTORCOMMENTS = "INSTRUCTORCOMMENTS";

  public static final String STR_XML_COMMENT_IS_PUBLIC = "COMMENTISPUBLIC";

  public static final String STR_XML_INSTRUCTORNOTES = "INSTRUCTORNOTES";

  public static final String STR_XML_RESULTOBJECTID = "RESULTOBJECTID";

  public static final String STR_XML_SCORE = "SCORE";

  public static final String STR_XML_STATUS = "STATUS";

  public static final String STR_XML_STUDENTCOMMENTS = "STUDENTCOMMENTS";

  /**
   * These two values are lower case, like the old date names; STR_XML_ENTRY and STR_XML_NAME below
   * are separate upper-case names.
   */
  public static final String STR_XML_ATTR_KEY = "key";

  public static final String STR_XML_ATTR_VALUE = "value";

  public static final String STR_XML_ENTRY = "ENTRY";

  public static final String STR_XML_NAME = "NAME";

  public static final String STR_XML_FLAGS = "FLAGS";

  public static final String STR_XML_MAXSCORE = "MAXSCORE";

  public static final String STR_XML_COLUMNORDER = "COLUMNORDER";

  public static final String STR_XML_GRADES = "GRADES";

  /**
   * USERID is a different name from SHOWUSERID above, and each must be used where its exact
   * spelling is expected.
   */
  public static final String STR_XML_USERID = "USERID";

}
