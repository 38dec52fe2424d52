/*
 * Maps MaterializedListMemberCount beans onto material_list_mem_count_vw, pairing a materialized
 * list id with its member count.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;

public class MaterializedListMemberCountDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(MaterializedListMemberCount.class, "material_list_mem_count_vw");
  /**
   * Runs once after MAP is assigned; the property names come from MaterializedListMemberCountDef,
   * so the keys here and in that interface stay the same text.
   */
  static
  {
    MAP.addMapping(new DbIdMapping(MaterializedListMemberCountDef.MATERIALIZED_LIST_ID, MaterializedList.DATA_TYPE, "materialized_list_pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbIntegerMapping(MaterializedListMemberCountDef.MEMBER_COUNT, "num_members", Use.NONE, Use.NONE, false));
  }
}
