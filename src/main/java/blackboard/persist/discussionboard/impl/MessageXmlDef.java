/*
 * Names the XML elements and attributes that the message loader and persister share for one
 * discussion message, so reading and writing use the same names. Element names are upper case and
 * attribute names are lower case.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface MessageXmlDef extends CommonXmlDef
{
  static final String STR_XML_EMAIL              = "EMAIL";
  static final String STR_XML_FILELIST           = "FILELIST";
  static final String STR_XML_FROMCARTRIDGE      = "FROMCARTRIDGE";
  static final String STR_XML_HITCOUNT           = "HITCOUNT";
  static final String STR_XML_IMAGE              = "IMAGE";
  static final String STR_XML_ISANONYMOUS        = "ISANONYMOUS";
  static final String STR_XML_ISFROMCARTRIDGE    = "ISFROMCARTRIDGE";
  static final String STR_XML_ISHTML             = "ISHTML";
  /**
   * The loader reads this name only when ISTHREADLOCKED is empty, and the persister never writes
   * it. Its value is the literal string shown, so the XML must use that exact spelling to match.
   */
  static final String STR_XML_ISLOCKEDEXPLICITLY = "ISLOCKEDEXPLICITY";
  static final String STR_XML_ISNEWLINELITERAL   = "ISNEWLINELITERAL";
  static final String STR_XML_ISTHREADLOCKED     = "ISTHREADLOCKED";
  static final String STR_XML_LINKREFID          = "LINKREFID";
  static final String STR_XML_MESSAGETEXT        = "MESSAGETEXT";
  /**
   * Root element of one message. It also appears nested inside another MSG element, once for each
   * response.
   */
  static final String STR_XML_MSG                = "MSG";
  static final String STR_XML_POSTEDEMAIL        = "POSTEDEMAIL";
  static final String STR_XML_POSTEDNAME         = "POSTEDNAME";
  static final String STR_XML_READCOUNT          = "READCOUNT";
  static final String STR_XML_TAGS               = "TAGS";
  static final String STR_XML_TAG                = "TAG";
  static final String STR_XML_TEXT               = "TEXT";
  static final String STR_XML_TITLE              = "TITLE";
  static final String STR_XML_USER               = "USER";
  static final String STR_XML_USERID             = "USERID";
  static final String STR_XML_USERNAME           = "USERNAME";
  static final String STR_XML_LIFECYCLE          = "LIFECYCLE";
  static final String STR_XML_FORUMID            = "FORUMID";
  static final String STR_XML_LASTEDITDATE       = "LASTEDITDATE";
  static final String STR_XML_LASTPOSTDATE       = "LASTPOSTDATE";

  //
  // Attribute xml names
  //
  static final String STR_XML_ATTR_SOURCE = "source";
  /**
   * The loader reads the IMAGE element's source attribute as the file name. The persister passes
   * the value attribute to persistMappedId for the user and forum ids.
   */
  static final String STR_XML_ATTR_STYLE  = "style";
  static final String STR_XML_ATTR_VALUE  = "value";
}
