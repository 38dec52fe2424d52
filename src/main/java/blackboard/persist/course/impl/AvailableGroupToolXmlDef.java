package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * XML definition for the blackboard.data.course.AvailableGroupTool data type
 */
public interface AvailableGroupToolXmlDef extends CommonXmlDef
{
  /** XML tag for the groupId property */
  public static final String STR_XML_GROUPID = "GROUPID";

  /** XML tag for the application token property */
  public static final String STR_XML_APPLICATION = "APPLICATION";

  /** XML tag for list of group tools */
  public static final String STR_XML_GROUPAPPLICATIONS = "GROUPAPPLICATIONS";

  /** XML tag for an individual group tool */
  public static final String STR_XML_GROUPAPPLICATION = "GROUPAPPLICATION";

  /** value attribute for the element above */
  public static final String STR_XML_ATTR_VALUE = "value";
}
