package blackboard.persist.navigation.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Course Navigation Application XML definition interface.
 */
public interface CourseNavigationApplicationXmlDef extends CommonXmlDef 
{

  /**
   * Constant used for the root XML element
   */
  public static final String STR_XML_NAVIGATIONAPPLICATION = "NAVIGATIONAPPLICATION";

  /**
   * Constant used for the navigation applications XML element
   */
  public static final String STR_XML_NAVIGATIONAPPLICATIONS = "NAVIGATIONAPPLICATIONS";

  /**
   * Constant used for the XML application
   */
  public static final String STR_XML_APPLICATION = "APPLICATION";

  /**
   * Constant used for the XML label
   */
  public static final String STR_XML_LABEL = "LABEL";

  /**
   * Constant used for the XML is enabled
   */
  public static final String STR_XML_ISENABLED = "ISENABLED";

  /**
   * Constant used for the XML allow observers
   */
  public static final String STR_XML_ALLOWOBSERVERS = "ALLOWOBSERVERS";

  /**
   * Constant used for the XML allow guests
   */
  public static final String STR_XML_ALLOWGUESTS = "ALLOWGUESTS";
}
