/*
 * Holds the XML element names for group attempt data, one per field, plus the attribute name that
 * carries id values.
 */
package blackboard.platform.gradebook2.impl;

public interface GroupAttemptXmlDef
{
  static final String STR_XML_GROUPATTEMPTS = "GROUPATTEMPTS";
  static final String STR_XML_GROUPATTEMPT = "GROUPATTEMPT";
  static final String STR_XML_SCORE = "SCORE";
  static final String STR_XML_GRADE = "GRADE";
  static final String STR_XML_STATUS = "STATUS";
  static final String STR_XML_DATEADDED = "DATEADDED";
  static final String STR_XML_DATEATTEMPTED = "DATEATTEMPTED";
  static final String STR_XML_STUDENTCOMMENTS = "STUDENTCOMMENTS";
  static final String STR_XML_INSTRUCTORCOMMENTS = "INSTRUCTORCOMMENTS";
  static final String STR_XML_INSTRUCTORNOTES = "INSTRUCTORNOTES";
  static final String STR_XML_COMMENT_IS_PUBLIC = "COMMENTISPUBLIC";
  /**
   * The element text is GROUPCONTENTID, which differs from the constant's name, so code must use
   * this constant and not a name built from it.
   */
  static final String STR_XML_GROUP_ASSIGNMENT_ID = "GROUPCONTENTID";
  static final String STR_XML_STUDENTSUBMISSION = "STUDENTSUBMISSION";
  static final String STR_XML_TYPE = "TYPE";
  static final String STR_XML_TEXT = "TEXT";
  /**
   * The attribute name is lowercase, unlike the element names.
   */
  static final String STR_XML_ATTR_VALUE = "value";
}
