/*
 * Holds the element and attribute names for course membership XML, adding to the names inherited
 * from CommonXmlDef. Any class that implements the interface can use these constants unqualified.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * An interface is already abstract, so the modifier has no effect.
 */
public abstract interface CourseMembershipXmlDef extends CommonXmlDef
{
  public static final String STR_XML_CHILD_COURSE_ID = "CHILDCOURSEID";
  public static final String STR_XML_COURSEMEMBERSHIP = "COURSEMEMBERSHIP";
  public static final String STR_XML_COURSEMEMBERSHIPS = "COURSEMEMBERSHIPS";
  public static final String STR_XML_ENROLLMENT = "ENROLLMENT";
  public static final String STR_XML_LASTACCESS = "LASTACCESS";
  public static final String STR_XML_FAVORITELINKS = "FAVORITELINKS";
  public static final String STR_XML_HASCARTRIDGEACCESS = "HASCARTRIDGEACCESS";
  public static final String STR_XML_RECEIVEEMAIL = "RECEIVEEMAIL";
  public static final String STR_XML_INCLUDEDINROSTER = "INCLUDEDINROSTER";
  public static final String STR_XML_IMAGE = "IMAGE";
  public static final String STR_XML_INTRODUCTION = "INTRODUCTION";
  public static final String STR_XML_LINK = "LINK";
  public static final String STR_XML_NOTES = "NOTES";
  public static final String STR_XML_PERSONALINFO = "PERSONALINFO";
  public static final String STR_XML_ROLE = "ROLE";
  public static final String STR_XML_USERID = "USERID";
  public static final String STR_XML_LIMITEDGRADER = "LIMITEDGRADER";
  /**
   * Unlike the upper-case element names above, these two values are lower-case attribute names.
   * XML names are case-sensitive, so they must match exactly in the documents that are read and
   * written.
   */
  public static final String STR_XML_ATTR_DESCRIPTION = "description";
  public static final String STR_XML_ATTR_URL = "url";
}
