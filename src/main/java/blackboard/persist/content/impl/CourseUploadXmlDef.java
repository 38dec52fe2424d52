/*
 * Holds element and attribute names for the CourseUpload XML loader, which implements this
 * interface to use the names unqualified.
 */
package blackboard.persist.content.impl;

/**
 * Repository of constants for the CourseUpload xml loader
 */
public interface CourseUploadXmlDef
{
  /**
   * The root element name that the loader requires.
   */
  String STR_XML_COURSEUPLOADS = "COURSEUPLOADS";

  String STR_XML_UPLOAD = "UPLOAD";

  String STR_XML_COURSEMEMBERSHIPID = "COURSEMEMBERSHIPID";

  /**
   * Read from inside the dates element as the upload date.
   */
  String STR_XML_UPLOADED = "UPLOADED";

  String STR_XML_STATUS = "STATUS";

  String STR_XML_COMMENTS = "COMMENTS";

  String STR_XML_ATTR_VALUE = "value";
}
