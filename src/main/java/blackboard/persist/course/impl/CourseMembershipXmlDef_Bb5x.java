/*
 * Holds the element and attribute names for a second course membership XML layout. IMAGE, LINK and
 * ROLE are defined here with the same values as in CourseMembershipXmlDef. A class implementing
 * both interfaces would therefore get an ambiguous-reference compile error when using those simple
 * names.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public abstract interface CourseMembershipXmlDef_Bb5x extends CommonXmlDef
{
  public static final String STR_XML_DESCRIPTION = "DESCRIPTION";
  public static final String STR_XML_IMAGE = "IMAGE";
  public static final String STR_XML_LINK = "LINK";
  public static final String STR_XML_LINKLIST = "LINKLIST";
  public static final String STR_XML_MEMBERSHIPS = "MEMBERSHIPS";
  public static final String STR_XML_PERSONALPAGE = "PERSONALPAGE";
  public static final String STR_XML_ROLE = "ROLE";
  public static final String STR_XML_TEXT = "TEXT";
  public static final String STR_XML_TITLE = "TITLE";
  public static final String STR_XML_USER = "USER";
  public static final String STR_XML_USERS = "USERS";
  public static final String STR_XML_FILE = "FILE";
  public static final String STR_XML_FILES = "FILES";
  public static final String STR_XML_COMMENT = "COMMENT";
  public static final String STR_XML_STATUS = "STATUS";
  /**
   * From here on the values are lower-case, and each constant name keeps its value's case. XML
   * matches names case-sensitively, so these must not be upper-cased.
   */
  public static final String STR_XML_source = "source";
  public static final String STR_XML_style = "style";
  public static final String STR_XML_value = "value";
  public static final String STR_XML_title = "title";
  public static final String STR_XML_ATTR_HREF = "href";
}
