/*
 * Loads GroupView records for a course, with or without their members. Both query methods build a
 * select over the annotation mapping of GroupView, aliased "grp" and filtered on the courseId
 * property. The members variant then fills in each group by calling GroupMembershipViewDAO once
 * per group, one query each.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class GroupViewDAO extends SimpleDAO<GroupView> {

  /**
   * Alias used in the group query
   */
  private static final String GRADEBOOK_GROUP = "grp";

  /**
   * @return a new instance of this class
   */
  public static GroupViewDAO get() {
    return new GroupViewDAO();
  }

  /**
   * Initialize this adapter
   */
  public GroupViewDAO() {
    super(GroupView.class, "Groups");
  }

  private DbObjectMap getMap() {
    DbObjectMap map = AnnotationMappingFactory.getMap(GroupView.class);
    return map;
  }

  public List<GroupView> getGroupsByCourse(Id courseId) throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_GROUP);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // "courseId" is the mapped property name on GroupView and must match its annotated field.
    crit.add(activityBuilder.equal("courseId", courseId));
    return getDAOSupport().loadList(q);
  }

  /**
   * Runs the same course query as getGroupsByCourse, then attaches members. For a course with 3
   * groups this issues 1 group query plus 3 membership queries.
   */
  public List<GroupView> getGroupsByCourseWithMembers(Id courseId) throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_GROUP);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    List<GroupView> groups = getDAOSupport().loadList(q);
    // With no groups the membership DAO is never created and no further queries run.
    if (!groups.isEmpty()) {
      GroupMembershipViewDAO dao = GroupMembershipViewDAO.get();
      for (GroupView group : groups) {
        // Each group's membership list is replaced by the result for its own id. A group with no
        // members gets whatever the membership query returns for it.
        group.setMembership(dao.getMembershipByGroupId(group.getId()));
      }
    }
    return groups;
  }

}
