package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * DbMap for {@link blackboard.data.content.avlrule.ACLUserPredicate ACLUserPredicate} objects
 *
 */
public class ACLUserPredicateDbMap
{
  /**
   * Assigned once by the static block below, which adds every mapping before other classes can use
   * it.
   */
  public static DbObjectMap MAP = null;

  static
  {
    // Rows live in table avl_crit_acl_user; users are referenced through column users_pk1.
    MAP = new DbBbObjectMap(ACLUserPredicate.class, "avl_crit_acl_user");

    // Internal primary key id
    MAP.addMapping(new DbIdMapping("id", ACLUserPredicate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // Reference to AvailabilityCriteria we belong to
    MAP.addMapping(new DbIdMapping("CriteriaId", AvailabilityCriteria.DATA_TYPE, "avl_crit_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Reference to the user we represent
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
