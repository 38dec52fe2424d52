/*
 * Maps ListDefinitionMemberCount objects onto the list_definition_vw view by reflection. The
 * static block registers three column mappings, each keyed by a property name from
 * ListDefinitionMemberCountDef: list_def_pk1 as the id, num_members as an integer and
 * refreshable_ind as a boolean.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.ListDefinitionMemberCount;

public class ListDefinitionMemberCountDbMap
{

  /**
   * Built once when the class loads; the static block below must finish before MAP is used,
   * because it adds every column mapping.
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(ListDefinitionMemberCount.class, "list_definition_vw");
  static {    
    // mapping
    MAP.addMapping(new DbIdMapping(ListDefinitionMemberCountDef.LIST_DEF_ID, ListDefRecord.DATA_TYPE,
                                   "list_def_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE,
                                   true));
    MAP.addMapping(new DbIntegerMapping(ListDefinitionMemberCountDef.MEMBER_COUNT, "num_members", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbBooleanMapping(ListDefinitionMemberCountDef.REFRESHABLE, "refreshable_ind", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
  }

}
