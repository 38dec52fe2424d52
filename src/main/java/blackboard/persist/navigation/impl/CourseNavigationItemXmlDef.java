package blackboard.persist.navigation.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Repository for the xml tags and attributes for the navigation settings. 
 */
public interface CourseNavigationItemXmlDef
  extends CommonXmlDef
{
  //-------------------------------------------------------------------------
  // Element STR_XML_NAVIGATIONSETTING
  //-------------------------------------------------------------------------
  
  /**
   * The xml tag used for an individual CourseNavigationItem.
   */
  public static final String STR_XML_NAVIGATIONSETTING = "NAVIGATIONSETTING";

  //-------------------------------------------------------------------------
  // Element STR_XML_NAVIGATIONSETTINGS
  //-------------------------------------------------------------------------

  /**
   * The xml tag used for a list of CourseNavigationItems.
   */
  public static final String STR_XML_NAVIGATIONSETTINGS = "NAVIGATIONSETTINGS";

  //-------------------------------------------------------------------------
  // Attribute STR_XML_ATTR_HANDLE
  //-------------------------------------------------------------------------
  
  /**
   * Xml tag for the 'internal_handle' of the CourseNavigationItem.
   */
  public static final String STR_XML_ATTR_HANDLE = "handle";
  //-------------------------------------------------------------------------
  // Attribute STR_XML_ATTR_ENABLED
  //-------------------------------------------------------------------------

  /**
   * Xml tag for the 'is_enabled' attribute of the CourseNavigationItem.
   */
  public static final String STR_XML_ATTR_ENABLED = "enabled";
}
