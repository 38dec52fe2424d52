/*
 * Loads every activity count in a course by joining each count to its column definition and that
 * definition's gradable item. Only counts whose item is in the course and is not deleted are kept.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.gradebook2.ActivityCount;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Reference;

import java.util.List;

public class ActivityCountDAO extends SimpleDAO<ActivityCount> {
  private ActivityCountDAO() {
    super(ActivityCount.class);
  }

  public static ActivityCountDAO get() {
    return new ActivityCountDAO();
  }

  public List<ActivityCount> loadByCourseId(Id courseId) {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ac");
    q.setSingleObject(true);
    q.addJoin(SimpleJoinQuery.JoinType.Inner, ActivityCountColumnDefDAO.get()
        .getMap(), "cd", "id", "colDefId", false);
    // This join carries no key pair. Its link to the column definition is the Reference criterion
    // below, which compares the item id with cd.gradableItemId.
    Criteria c = q.addJoin(SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "m", false).getCriteria();
    CriterionBuilder m = c.createBuilder("m");
    c.add(m.equal("courseId", courseId));
    // Counts for deleted gradable items are dropped even when their column definition still
    // exists.
    c.add(m.equal("deleted", false));
    c.add(m.equal("id", new Reference("cd", "gradableItemId")));
    return getDAOSupport().loadList(q);
  }
}
