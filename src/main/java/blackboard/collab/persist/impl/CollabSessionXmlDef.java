/*
 * Holds element and attribute name constants for collaboration session XML, adding names such as
 * COLLABSESSIONS, TITLE and HASARCHIVES to those inherited from CommonXmlDef; key and value are
 * lower case, unlike the rest.
 */
package blackboard.collab.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface CollabSessionXmlDef extends CommonXmlDef {
	public static final String STR_XML_COLLABSESSIONS = "COLLABSESSIONS";
	public static final String STR_XML_COLLABSESSION = "COLLABSESSION";
	public static final String STR_XML_TITLE = "TITLE";
	public static final String STR_XML_TOOLTYPEID = "TOOLTYPEID";
	public static final String STR_XML_GROUPID = "GROUPID";
	public static final String STR_XML_HASARCHIVES = "HASARCHIVES";
	public static final String STR_XML_STARTDATE =  "STARTDATE";
	public static final String STR_XML_ENDDATE =  "ENDDATE";
	public static final String STR_XML_ATTR_KEY = "key";
	public static final String STR_XML_ATTR_VALUE = "value";

}
