package blackboard.persist.user.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Constant interface for XML tags used in persistence operations for the UserRole.
 * 
 */
public interface UserRoleXmlDef extends CommonXmlDef
{
  /**
   * Root element of a list, whose children are USERROLE elements.
   */
  String STR_XML_USER_ROLES = "USERROLES";

  String STR_XML_USER_ROLE = "USERROLE";

  String STR_XML_USER_ID = "USERID";

  String STR_XML_PORTAL_ROLE = "PORTALROLE";

  String STR_XML_ROW_STATUS = "ROWSTATUS";

  /**
   * Redeclared here although CommonXmlDef is also inherited.
   */
  final static String STR_XML_ATTR_KEY = "key";

  final static String STR_XML_ATTR_VALUE = "value";
}
