/*
 * Shared element and attribute names for the XML form of a group. Both the loader and the
 * persister implement this interface, so each reads and writes the same names. Most constants name
 * child elements of GROUP or of its FLAGS block. NAME, GROUPID and SHOWMEMBERS are attributes on
 * the SIGNUPSHEET element, not elements.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface GroupXmlDef extends CommonXmlDef
{
  public final static String STR_XML_DESCRIPTION    = "DESCRIPTION";
  public final static String STR_XML_GROUP          = "GROUP";
  public final static String STR_XML_GROUPS         = "GROUPS";
  public final static String STR_XML_HASCHAT        = "HASCHATROOM";
  public final static String STR_XML_HASDBOARD      = "HASDISCUSSIONBOARD";
  public final static String STR_XML_HASXFER        = "HASTRANSFERAREA";
  public final static String STR_XML_ISHTML         = "ISHTML";
  public final static String STR_XML_ISNEWLINELITERAL="ISNEWLINELITERAL";
  public final static String STR_XML_ISPUBLIC       = "ISPUBLIC";
  public final static String STR_XML_TEXT           = "TEXT";
  public final static String STR_XML_TITLE          = "TITLE";
  public final static String STR_XML_SET_ID         = "SETID";
  public final static String STR_XML_ISGROUPSET     = "ISGROUPSET";
  public final static String STR_XML_SELFENROLLALLOWED = "SELFENROLLALLOWED";
  public final static String STR_XML_SHOWSIGNUP     = "SHOWSIGNUP";
  public final static String STR_XML_ISSIGNUPONLY   = "ISSIGNUPONLY";
  public final static String STR_XML_ISCUSTOMIZABLE = "ISCUSTOMIZABLE";
  public final static String STR_XML_MAXENROLLMENT  = "MAXENROLLMENT";
  public final static String STR_XML_TAB_ID         = "TABID";
  public final static String STR_XML_SIGNUP_SHEET   = "SIGNUPSHEET";
  /**
   * Used as an attribute name on SIGNUPSHEET. It is unrelated to the TITLE element.
   */
  public final static String STR_XML_SHEET_NAME     = "NAME";
  public final static String STR_XML_SHEET_GROUPID  = "GROUPID";
  public final static String STR_XML_SHEET_SHOW_MEMBERS = "SHOWMEMBERS";

  /**
   * Attribute name that persistMappedId writes the set and tab ids into, on the SETID and TABID
   * elements.
   */
  public final static String STR_XML_ATTR_VALUE = "value";

}
