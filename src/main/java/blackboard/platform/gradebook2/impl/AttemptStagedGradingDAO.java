package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the staged grading of attempts by delegated graders (table
 * attempt_staged_grading: one row per attempt and grader user, with the status of that grader's
 * grading, stored as in attempt.status).
 */
public class AttemptStagedGradingDAO
{
  public static AttemptStagedGradingDAO get()
  {
    return new AttemptStagedGradingDAO();
  }

  private AttemptStagedGradingDAO()
  {
  }

  /**
   * Returns the gradable items of the course on which the grader still has staged attempts that
   * need grading.
   */
  public List<Id> loadNeedsGradingGradableItemIdsByCourseIdAndGrader(Id courseId, Id graderUserId) throws PersistenceException
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select distinct gm.pk1 from attempt_staged_grading s join attempt a on a.pk1 = s.attempt_pk1 join gradebook_grade gg on gg.pk1 = a.gradebook_grade_pk1 join gradebook_main gm on gm.pk1 = gg.gradebook_main_pk1 where gm.crsmain_pk1 = ? and s.users_pk1 = ? and s.status = ?");
    query.setId(1, courseId);
    query.setId(2, graderUserId);
    query.setString(3, AttemptStatus.NEEDS_GRADING.getDbValue());

    List<Id> itemIds = new ArrayList<Id>();
    try
    {
      query.executeQuery();
      while (query.next())
      {
        itemIds.add(Id.generateId(GradableItem.DATA_TYPE, query.getInt(1)));
      }
    }
    finally
    {
      query.close();
    }
    return itemIds;
  }

  /**
   * Removes the grader's staged attempts of the gradable item that still need grading.
   */
  public void deleteNeedsGradingByGradableItemIdAndGrader(Id gradableItemId, Id graderUserId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("delete from attempt_staged_grading where users_pk1 = ? and status = ? and attempt_pk1 in (select a.pk1 from attempt a join gradebook_grade gg on gg.pk1 = a.gradebook_grade_pk1 where gg.gradebook_main_pk1 = ? )");
    query.setId(1, graderUserId);
    query.setString(2, AttemptStatus.NEEDS_GRADING.getDbValue());
    query.setId(3, gradableItemId);
    query.executeUpdate();
  }
}
