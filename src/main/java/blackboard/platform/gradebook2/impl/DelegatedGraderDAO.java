package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;

/**
 * Data access for the delegated graders of gradable items (table gradebook_delegated_grader: one row
 * per grader user of a gradebook_main item).
 */
public class DelegatedGraderDAO
{
  public static DelegatedGraderDAO get()
  {
    return new DelegatedGraderDAO();
  }

  private DelegatedGraderDAO()
  {
  }

  /**
   * Removes the user's delegated grader rows from every gradable item of the course.
   */
  public void deleteByCourseAndGrader(Id courseId, Id graderUserId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("delete from gradebook_delegated_grader where users_pk1 = ? and gradebook_main_pk1 in (select pk1 from gradebook_main where crsmain_pk1 = ? )");
    query.setId(1, graderUserId);
    query.setId(2, courseId);
    query.executeUpdate();
  }
}
