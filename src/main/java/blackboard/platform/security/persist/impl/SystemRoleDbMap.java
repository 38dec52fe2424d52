/*
 * Defines the mapping between SystemRole properties and the system_roles table that the loader and
 * persister queries use. The static block registers the mappings when the class is first loaded,
 * so MAP is complete before any query reads it.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.SystemRole;

/**
 * Database mapping for the SystemRole object
 */
public class SystemRoleDbMap
{
  /**
   * Schema definition for SystemRole
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(SystemRole.class, "system_roles");

  /**
   * The property names registered here ("id", "Identifier", "IsRemovable") are the names the
   * loader passes to addWhere and addNotEqualsWhere.
   */
  static
  {
    // PK1
    MAP.addMapping(new DbIdMapping("id", 
                                   SystemRole.DATA_TYPE, 
                                   "pk1",
                                   DbMapping.Use.OUTPUT, 
                                   DbMapping.Use.NONE,
                                   true));

    // Identifier maps to column system_role. The loader filters on this column and the entitlement
    // join matches on it.
    MAP.addMapping(new DbStringMapping("Identifier", 
                                       "system_role",
                                       DbMapping.Use.INPUT, 
                                       DbMapping.Use.INPUT,
                                       false, 
                                       true));

    MAP.addMapping(new DbStringMapping("Name", 
                                       "name", 
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, 
                                       false, 
                                       true));

    MAP.addMapping(new DbStringMapping("Description", 
                                       "description", 
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, 
                                       false, 
                                       true));

    // IsRemovable maps to removable_ind, the column loadRemovable filters on.
    MAP.addMapping(new DbBooleanMapping("IsRemovable", 
                                        "removable_ind", 
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, 
                                        false));
  }
}
