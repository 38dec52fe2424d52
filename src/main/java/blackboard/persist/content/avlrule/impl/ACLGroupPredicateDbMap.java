/*
 * Builds the mapping between ACLGroupPredicate objects and rows of avl_crit_acl_group once, when
 * the class loads: a primary key and two foreign keys, one to the criteria and one to the group.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.course.Group;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * DbMap for {@link blackboard.data.content.avlrule.ACLGroupPredicate ACLGroupPredicate} objects
 *
 */
public class ACLGroupPredicateDbMap
{
  /**
   * The loader and the persister share this map. The property names registered below are the names
   * their queries filter, order and delete by, so renaming one here breaks those queries.
   */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(ACLGroupPredicate.class, "avl_crit_acl_group");

    // Internal primary key id
    MAP.addMapping(new DbIdMapping("id", ACLGroupPredicate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // Reference to AvailabilityCriteria we belong to
    MAP.addMapping(new DbIdMapping("CriteriaId", AvailabilityCriteria.DATA_TYPE, "avl_crit_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Reference to the group we represent
    MAP.addMapping(new DbIdMapping("GroupId", Group.DATA_TYPE, "groups_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
