package blackboard.persist.discussionboard.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Information required to load and persist a usermsgstate object. <br>
 */
public interface UserMsgStateXmlDef
  extends CommonXmlDef
{
  /**
   * The top level node name when importing a document containing multiple usermsgstate object.
   */
  public static final String STR_XML_USERMSGSTATES = "USERMSGSTATES";
  /**
   * The top level xml node name for a usermsgstate object.
   */
  public static final String STR_XML_USERMSGSTATE = "USERMSGSTATE";

  /**
   * The user id.
   */
  public static final String STR_XML_USERID = "USERID";
  /**
   * The msgmain id.
   */
  public static final String STR_XML_MESSAGEMAINID = "MSGMAINID";
  /**
   * The read count of this message.
   */
  public static final String STR_XML_MSGREADCOUNT = "MSGREADCOUNT";
  /**
   * The rating of this message.
   */
  public static final String STR_XML_RATING = "RATING";
  /**
   * The important indicator of this message.
   */
  public static final String STR_XML_ISIMPORTANT = "ISIMPORTANT";
  /**
   * The subscribed indicator of this message.
   */
  public static final String STR_XML_ISSUBSCRIBED = "ISSUBSCRIBED";

  /**
   * The generic attribute key attribute.
   */
  public static final String STR_XML_ATTR_KEY = "key";
  /**
   * The generic attribute value attribute.
   */
  public static final String STR_XML_ATTR_VALUE = "value";

}
