/*
 * Loads the FullAttempt rows for one course. Each attempt is joined to its grade detail, and that
 * grade detail to its gradable item. Only items in the given course that are not marked deleted
 * are kept.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Reference;

import java.util.List;

public final class FullAttemptDAO extends SimpleDAO<FullAttempt>
{
  private FullAttemptDAO()
  {
    super(FullAttempt.class);
  }

  public static FullAttemptDAO get()
  {
    // Each call builds a new DAO instance rather than returning a shared one.
    return new FullAttemptDAO();
  }

  public List<FullAttempt> getFullAttemptByCourse(Id courseId)
  {
    // A null Id, or one that is not set, is rejected before any query is built.
    if(null == courseId || !courseId.isSet())
    {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "a");
    query.setSingleObject(true);

    query.addJoin(SimpleJoinQuery.JoinType.Inner,
      GradeDetailDAO.get().getMap(), "g", "id", "gradeId", false);
    // This join names no column pair, so the link between the item id and the grade detail's
    // gradableItemId is added below as a criterion.
    Criteria criteria = query.addJoin(SimpleJoinQuery.JoinType.Inner,
      GradableItemDAO.get().getMap(), "m", false).getCriteria();

    CriterionBuilder builder = criteria.createBuilder("m");
    criteria.add(builder.equal("courseId", courseId));
    criteria.add(builder.equal("deleted", false));
    criteria.add(builder.equal("id", new Reference("g", "gradableItemId")));
    return getDAOSupport().loadList(query);
  }

}
