package blackboard.persist.announcement.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * This interface declares the xml definition of a Announcement entity class.
 * Note - the majority of the constant definitions stored here are strings for
 * the node/attribute names of xml elements, it is convention that when these
 * constants represent a node they are prefixed with "STR_XML_" and when they
 * represent an attribute they are prefixed with STR_XML_ATTR_.
 */
public interface AnnouncementXmlDef extends CommonXmlDef
{
  /**
   * Root node name; the loader rejects any other root element.
   */
  public final static String STR_XML_ANNOUNCEMENT = "ANNOUNCEMENT";
  public final static String STR_XML_DESCRIPTION  = "DESCRIPTION";
  /**
   * ISHTML and ISNEWLINELITERAL together encode the FormattedText type of the body.
   */
  public final static String STR_XML_ISHTML = "ISHTML";
  public final static String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";
  public final static String STR_XML_ISPERMANENT = "ISPERMANENT";
  /**
   * Holds the announcement's position; if it is missing, the loader falls back to -1.
   */
  public final static String STR_XML_ORDERNUM = "ORDERNUM";
  public final static String STR_XML_RESTRICTSTART = "RESTRICTSTART";
  public final static String STR_XML_RESTRICTEND = "RESTRICTEND";
  public final static String STR_XML_TEXT = "TEXT";
  public final static String STR_XML_TITLE = "TITLE";
  public final static String STR_XML_TITLECOLOR = "TITLECOLOR";
  public final static String STR_XML_USERID = "USERID";

  /**
   * Attribute name that holds the mapped creator user id.
   */
  public final static String STR_XML_ATTR_VALUE = "value";

}
