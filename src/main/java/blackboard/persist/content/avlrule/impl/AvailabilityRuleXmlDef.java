/*
 * Names the XML elements and attributes used to write an availability rule to XML and read it
 * back, adding to the shared names in CommonXmlDef. The loader and persister in this package
 * implement this interface but spell the same names as string literals, so a renamed constant must
 * be matched there by hand.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.persist.impl.CommonXmlDef;

public abstract interface AvailabilityRuleXmlDef extends CommonXmlDef
{
  public static final String STR_XML_CONTENT_ID = "CONTENT_ID";
  /**
   * Holds one element per criteria; for ACL criteria it also holds the USERS and GROUPS lists.
   */
  public static final String STR_XML_CRITERIA_LIST = "CRITERIA_LIST";
  public static final String STR_XML_CRITERIA_TYPE = "CRITERIA_TYPE";
  /**
   * The user and group lists for ACL criteria are siblings of this element inside CRITERIA_LIST,
   * not its children.
   */
  public static final String STR_XML_ACL_CRITERIA = "ACL_CRITERIA";
  public static final String STR_XML_USERS = "USERS";
  public static final String STR_XML_USER_ID = "USER_ID";
  public static final String STR_XML_GROUPS = "GROUPS";
  public static final String STR_XML_GROUP_ID = "GROUP_ID";
  public static final String STR_XML_CONTENT_REVIEWED_CRITERIA = "CONTENT_REVIEWED_CRITERIA";
  public static final String STR_XML_REVIEWED_CONTENT_ID = "REVIEWED_CONTENT_ID";
  public static final String STR_XML_DATE_RANGE_CRITERIA = "DATE_RANGE_CRITERIA";
  public static final String STR_XML_START_DATE = "START_DATE";
  public static final String STR_XML_END_DATE = "END_DATE";
  /**
   * Both grade criteria carry an OUTCOME_DEFINITION_ID; only the range form adds scores.
   */
  public static final String STR_XML_GRADE_COMPLETED_CRITERIA = "GRADE_COMPLETED_CRITERIA";
  public static final String STR_XML_OUTCOME_DEFINITION_ID = "OUTCOME_DEFINITION_ID";
  public static final String STR_XML_GRADE_RANGE_CRITERIA = "GRADE_RANGE_CRITERIA";
  /**
   * MAX_SCORE and MIN_SCORE are written only when set, and a missing one is read back as unset.
   */
  public static final String STR_XML_MAX_SCORE = "MAX_SCORE";
  public static final String STR_XML_MIN_SCORE = "MIN_SCORE";
  public static final String STR_XML_RULE = "RULE";
  public static final String STR_XML_TITLE = "TITLE";
  public static final String STR_XML_ATTR_KEY = "key";
  /**
   * The persister writes mapped ids for content, users, groups, reviewed content and outcome
   * definitions into this attribute.
   */
  public static final String STR_XML_ATTR_VALUE = "value";
}
