/*
 * Loads GroupMembershipView records that belong to one group. A select query is built from the
 * annotation-derived mapping of GroupMembershipView, filtered on its groupId property, and run
 * through the inherited DAO support. get hands out a fresh instance on each call, so callers share
 * no state.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GroupMembershipView;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class GroupMembershipViewDAO extends SimpleDAO<GroupMembershipView> {

  /**
   * Alias used in the group membership query
   */
  private static final String GRADEBOOK_GROUP_Member = "groupMem";

  /**
   * @return a new instance of this class
   */
  public static GroupMembershipViewDAO get() {
    return new GroupMembershipViewDAO();
  }

  /**
   * Initialize this adapter
   */
  public GroupMembershipViewDAO() {
    super(GroupMembershipView.class, "GroupMembership");
  }

  private DbObjectMap getMap() {
    DbObjectMap map = AnnotationMappingFactory.getMap(GroupMembershipView.class);
    return map;
  }

  public List<GroupMembershipView> getMembershipByGroupId(Id groupId) throws PersistenceRuntimeException {
    // The mapping is looked up again on every query; "groupMem" serves as the table alias.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_GROUP_Member);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // "groupId" names the mapped property of GroupMembershipView, not a column, so it must match
    // the annotated field name.
    crit.add(activityBuilder.equal("groupId", groupId));

    return getDAOSupport().loadList(q);
  }
}
