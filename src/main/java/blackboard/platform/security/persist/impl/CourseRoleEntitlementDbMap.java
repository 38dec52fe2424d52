/*
 * Maps RoleEntitlement objects to course_roles_entitlement rows. Each row holds a pk1 key plus the
 * course_role and entitlement_uid pair that grants one entitlement to one course role.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.security.RoleEntitlement;

public class CourseRoleEntitlementDbMap {

  public static final DbObjectMap MAP;

  static {
    MAP = new ReflectionObjectMap(RoleEntitlement.class, "course_roles_entitlement");

    MAP.addMapping(new DbIdMapping("id", RoleEntitlement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // These two columns are the ones LoadWithEntitlementQuery joins and filters on.
    MAP.addMapping(new DbStringMapping("roleIdentifier", "course_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("entitlementUid", "entitlement_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

}
