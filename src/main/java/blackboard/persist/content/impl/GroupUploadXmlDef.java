/*
 * Holds the element names and the value attribute name used in the XML form of group uploads.
 */
package blackboard.persist.content.impl;

public interface GroupUploadXmlDef
{
  public static final String STR_XML_GROUPUPLOADS = "GROUPUPLOADS";
  public static final String STR_XML_UPLOAD = "UPLOAD";
  public static final String STR_XML_GROUPID = "GROUPID";
  public static final String STR_XML_COURSEMEMBERSHIPID = "COURSEMEMBERSHIPID";
  public static final String STR_XML_UPLOADED = "UPLOADED";
  public static final String STR_XML_ATTR_VALUE = "value";
}
