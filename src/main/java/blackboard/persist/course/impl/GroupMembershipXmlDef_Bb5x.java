/*
 * Names the elements of the older USERS format, in which each USER element carries GROUPID
 * elements for its groups.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface GroupMembershipXmlDef_Bb5x extends CommonXmlDef 
{
  public static final String STR_XML_GROUPID                = "GROUPID";         
  public static final String STR_XML_USER                   = "USER";   
  public static final String STR_XML_USERS                  = "USERS";  
}//GroupMembershipXmlDef_Bb5x
