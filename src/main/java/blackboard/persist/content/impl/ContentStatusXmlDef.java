/*
 * Element and attribute names shared by the XML loader and the XML persister for content statuses,
 * so records written by one are read back by the other.
 */
package blackboard.persist.content.impl;

public interface ContentStatusXmlDef
{
	/**
	 * XML content element names.
	 */
	public static final String STR_XML_USERID = "USERID";
	public static final String STR_XML_CONTENTID = "CONTENTID";
	public static final String STR_XML_CONTENT_STATUS = "CONTENTSTATUS";
	public static final String STR_XML_CONTENT_STATUSES = "CONTENTSTATUSES";
	public static final String STR_XML_REVIEW_DATE = "REVIEWDATE";
	
	public static final String STR_XML_ATTR_VALUE = "value";
}
