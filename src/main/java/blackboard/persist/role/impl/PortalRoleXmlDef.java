/*
 * Tag names shared by the PortalRole XML loader and persister. Because both sides read the same
 * constants, renaming one changes the written format and the parsed format together.
 */
package blackboard.persist.role.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface PortalRoleXmlDef extends CommonXmlDef
{

	String STR_XML_PORTAL_ROLES = "PORTALROLES";
	String STR_XML_PORTAL_ROLE = "PORTALROLE";
	String STR_XML_ROLE_ID = "ROLEID";
	String STR_XML_IS_REMOVABLE = "ISREMOVABLE";
	String STR_XML_IS_SELF_SELECTABLE = "ISSELFSELECTABLE";
	String STR_XML_IS_GUEST = "ISGUEST";
	String STR_XML_ROLE_NAME = "ROLENAME";
	String STR_XML_ROLE_DESCRIPTION = "ROLEDESCRIPTION";
}
