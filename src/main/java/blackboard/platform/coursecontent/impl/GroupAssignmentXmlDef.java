/*
 * Element and attribute names shared by the group assignment XML loader and persister: each record
 * is a GROUPCONTENT element inside a GROUPCONTENTLIST root, and mapped ids go in a value
 * attribute.
 */
package blackboard.platform.coursecontent.impl;

public abstract interface GroupAssignmentXmlDef
{
  public static final String STR_XML_GROUPCONTENT_LIST = "GROUPCONTENTLIST";
  public static final String STR_XML_GROUPCONTENT = "GROUPCONTENT";
  public static final String STR_XML_GROUPID = "GROUPID";
  public static final String STR_XML_CONTENTID = "CONTENTID";

  public static final String STR_XML_GROUPNAME = "GROUPNAME";
  public static final String STR_XML_ISASSIGNED = "ISASSIGNED";
  public static final String STR_XML_ATTR_VALUE = "value";
}
