/*
 * Maps RoleEntitlement to the system_roles_entitlement table, with one row per role-to-entitlement
 * link. The static block registers the three column mappings when the class loads. Unlike
 * SystemRoleDbMap, this map is built as a ReflectionObjectMap.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.security.RoleEntitlement;

/**
 * Database mapping for the RoleEntitlement object
 */
public class SystemRoleEntitlementDbMap 
{
  /**
   * Schema definition for RoleEntitlement
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(RoleEntitlement.class, "system_roles_entitlement");
  
  static
  {
    // PK1
    MAP.addMapping(new DbIdMapping("id", 
                                   RoleEntitlement.DATA_TYPE, 
                                   "pk1",
                                   DbMapping.Use.OUTPUT, 
                                   DbMapping.Use.NONE, 
                                   true));
    
    // Column system_role holds the role identifier, the column that LoadWithEntitlementQuery joins
    // to system_roles.system_role.
    MAP.addMapping(new DbStringMapping("roleIdentifier", 
                                       "system_role",
                                       DbMapping.Use.INPUT, 
                                       DbMapping.Use.INPUT,
                                       false, 
                                       true));
    
    // entitlement_uid is the column that loadByEntitlementId filters on and that the role loader's
    // join query binds its uid against.
    MAP.addMapping(new DbStringMapping("entitlementUid", 
                                       "entitlement_uid", 
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, 
                                       false));          
  }
}
