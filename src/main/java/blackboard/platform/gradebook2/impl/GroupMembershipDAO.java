/*
 * Loads group_users rows mapped to GroupMembership, filtered by group id; GroupDAO calls
 * getMembershipByGroupId once per group to fill each group's membership list.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GroupMembership;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class GroupMembershipDAO extends SimpleDAO<GroupMembership>
{


  /**
   * Name passed with the mapping to the select query in getMembershipByGroupId.
   */
  private static String GRADEBOOK_GROUP_Member = "groupMem";

  public static GroupMembershipDAO get()
  {
    return new GroupMembershipDAO();
  }

  public GroupMembershipDAO()
  {
    super(GroupMembership.class);
    getDAOSupport().setPermissionTarget("GroupMembership");
  }

  private DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(GroupMembership.class);
    return map;
  }


  public List<GroupMembership> getMembershipByGroupId(Id groupId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_GROUP_Member);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // Matches the field groupId, mapped to column groups_pk1, so the query returns every
    // membership row of one group.
    crit.add(activityBuilder.equal("groupId", groupId));

    return getDAOSupport().loadList(q);
  }
}
