/*
 * Declares a second, separate set of fixed string names that overlaps ContentXmlDef but adds names
 * it lacks, such as FILESIZE, RESTRICTSTART and MAINDATA, where ContentXmlDef has SIZE, START and
 * END instead. Like the other set, every constant is implicitly public, static and final, and none
 * depends on another or on call order.
 */
package blackboard.persist.content.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface ContentXmlDef_Bb5x extends CommonXmlDef
{

  String STR_XML_CONTENT = "CONTENT";

  String STR_XML_REGISTRY = "REGISTRY";

  String STR_XML_REGISTRYENTRY = "REGISTRYENTRY";

  String STR_XML_FILEREF = "FILEREF";

  String STR_XML_CONTENTHANDLER = "CONTENTHANDLER";

  String STR_XML_TITLE = "TITLE";

  String STR_XML_TEXTCOLOR = "TEXTCOLOR";

  String STR_XML_DESCRIPTION = "DESCRIPTION";

  String STR_XML_FROMCARTRIDGE = "FROMCARTRIDGE";

  /**
   * RESTRICTEND and RESTRICT_END further down are two distinct strings that differ only by the
   * underscore, so code picking a constant gets exactly that spelling and no other.
   */
  String STR_XML_RESTRICTEND = "RESTRICTEND";

  String STR_XML_RESTRICTSTART = "RESTRICTSTART";

  String STR_XML_LAUNCHINNEWWINDOW = "LAUNCHINNEWWINDOW";

  String STR_XML_ISHTML = "ISHTML";

  String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";

  String STR_XML_LINKNAME = "LINKNAME";

  String STR_XML_EXTERNALLINK = "EXTERNALLINK";

  String STR_XML_OFFLINENAME = "OFFLINENAME";

  String STR_XML_OFFLINEPATH = "OFFLINEPATH";

  String STR_XML_MAINDATA = "MAINDATA";

  String STR_XML_ISFOLDER = "ISFOLDER";

  String STR_XML_ISSEQUENTIAL = "ISSEQUENTIAL";

  String STR_XML_ISDESCRIBED = "ISDESCRIBED";

  String STR_XML_ISFROMCARTRIDGE = "ISFROMCARTRIDGE";

  String STR_XML_ISTRACKED = "ISTRACKED";

  String STR_XML_FILES = "FILES";

  String STR_XML_FILEACTION = "FILEACTION";

  String STR_XML_FILESIZE = "FILESIZE";

  String STR_XML_PATH = "PATH";

  String STR_XML_RELFILE = "RELFILE";

  String STR_XML_REFTEXT = "REFTEXT";

  String STR_XML_PATHOFFSETS = "PATHOFFSETS";

  String STR_XML_RESTRICT_START = "RESTRICT_START";

  String STR_XML_RESTRICT_END = "RESTRICT_END";

  String STR_XML_LESSONTYPE = "LESSONTYPE";

  String STR_XML_PACKAGEPARENT = "PACKAGEPARENT";

  String STR_XML_OFFLINE = "OFFLINE";

  String STR_XML_TEXT = "TEXT";

  /**
   * These two literals are lower-case, unlike the upper-case tag names, and String.equals treats
   * case as significant, so "key" never equals "KEY".
   */
  String STR_XML_ATTR_KEY = "key";

  // child
  String STR_XML_ATTR_VALUE = "value";

  String STR_XML_NAME = "NAME";

  String STR_XML_URL = "URL";

}
