package blackboard.persist.message.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * <code>MessageEntryXmlDef</code> defines the names of XML elements used by the
 * persister and loader classes for mail entry objects.
 */
public interface MessageEntryXmlDef extends CommonXmlDef
  {
	/** Message level element name */
	public static final String STR_XML_MSG = "MESSAGE";
  /** Message level element name */
	public static final String STR_XML_FOLDER = "FOLDER";
  /** Message level element name */
	public static final String STR_XML_ISHTML = "ISHTML";
  /** Message level element name */
	public static final String STR_XML_MESSAGETEXT = "MESSAGETEXT";
  /** Message level element name */
	public static final String STR_XML_FROM = "FROM";
  /** Message level element name */
	public static final String STR_XML_TO = "TO";
  /** Message level element name */
	public static final String STR_XML_TITLE = "TITLE";
  /** Message level element name */
	public static final String STR_XML_FILENAME = "FILENAME";
  /** Message level element name */
  public static final String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";
  /** Message level element name */
  public static final String STR_XML_TEXT = "TEXT";
  }
