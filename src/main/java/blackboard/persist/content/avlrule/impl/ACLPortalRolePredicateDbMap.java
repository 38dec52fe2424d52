/*
 * Defines, in a static initializer run once at class load, how ACLPortalRolePredicate fields map
 * to columns of avl_crit_acl_portal_role. The map holds the primary key, the owning criteria and
 * the portal role reference.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * DbMap for {@link blackboard.data.content.avlrule.ACLPortalRolePredicate ACLPortalRolePredicate} objects
 *
 */
public class ACLPortalRolePredicateDbMap
{
  /**
   * The portal role predicate loader and persister both read this map. Their query strings "id",
   * "CriteriaId" and "PortalRoleId" must match the property names added below.
   */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(ACLPortalRolePredicate.class, "avl_crit_acl_portal_role");

    // Internal primary key id
    MAP.addMapping(new DbIdMapping("id", ACLPortalRolePredicate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // Reference to AvailabilityCriteria we belong to
    MAP.addMapping(new DbIdMapping("CriteriaId", AvailabilityCriteria.DATA_TYPE, "avl_crit_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Reference to the portal role we represent
    MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE, "portal_role_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
