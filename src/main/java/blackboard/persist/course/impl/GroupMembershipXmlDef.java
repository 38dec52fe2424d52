/*
 * Names the XML elements for group memberships: a GROUPMEMBERSHIPS list of GROUPMEMBERSHIP
 * entries, each with GROUPID and COURSEMEMBERSHIPID children whose ids are written to a value
 * attribute.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface GroupMembershipXmlDef extends CommonXmlDef 
{
  public static final String STR_XML_COURSEMEMBERSHIPID       = "COURSEMEMBERSHIPID";
  public static final String STR_XML_GROUPID                  = "GROUPID";
  public static final String STR_XML_GROUPMEMBERSHIP          = "GROUPMEMBERSHIP";
  public static final String STR_XML_GROUPMEMBERSHIPS         = "GROUPMEMBERSHIPS";
  public static final String STR_XML_ATTR_VALUE               = "value";  
}//GroupMembershipXmlDef
