package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.lang.Prerelease;

import java.util.List;
import java.util.Map;

/**
 * <p>The <code>DiscussionBoardGradeManager</code> <code>Transaction</code> -enabled utility interface defines
 * methods to administer grade information in discussion board objects.</p>
 */
@Prerelease
public interface DiscussionBoardGradeManager
{
  /**
   * Returns the outcomePointsPossible of the OutcomeDefinition belonging to the Forum indicated by forumId
   * @param forumId
   * @return
   * @throws PersistenceException
   */
  public float getForumPointsPossible(Id forumId) throws PersistenceException;

  /**
   * Returns the outcomePointsPossible of the OutcomeDefinition belonging to the Thread indicated by threadId
   * @param threadId
   * @return
   * @throws PersistenceException
   */
  public float getThreadPointsPossible(Id threadId) throws PersistenceException;

  /**
   * <p>Loads a map of grades for a particular <code>Forum</code> discussion board object.</p>
   * @param forumId
   * @return HashMap of user grades
   * @throws PersistenceException
   */
  public Map<Integer, List<String>> loadGradeHashByForumId(Id forumId) throws PersistenceException;

  /**
   * <p>Loads a map of grades for a particular <code>Forum</code> discussion board object.</p>
   * @param forumId
   * @return HashMap of user grades
   * @throws PersistenceException
   */
  public Map<Integer, List<String>> loadGradeHashByForumId(Id forumId, Id courseId) throws PersistenceException;

  /**
   * <p>Loads a map of grades for a particular thread discussion board object.</p>
   * @param threadId
   * @return HashMap of user grades
   * @throws PersistenceException
   */
  public Map<Integer, List<String>> loadGradeHashByThreadId(Id threadId) throws PersistenceException;

  /**
   * For a Forum, we pass the gradableStatusId as the externalId while for thread it's the threadId as the externalId
   * @param outcome
   * @param membership
   * @param externalId
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  public void createOutcome(OutcomeDefinition outcome,
                            CourseMembership membership,
                            String externalId)
      throws PersistenceException, ValidationException;

  /**
   * For a Forum, we pass the gradableStatusId as the externalid while for thread it's the threadId as the externalid
   * @param def
   * @param membership
   * @param forumId
   * @param threadId
   * @throws blackboard.persist.PersistenceException
   */
  public void deleteOutcome(OutcomeDefinition def,
                            CourseMembership membership,
                            Id forumId, Id threadId)
      throws PersistenceException;

  /**
   * <p>Loads a outcome deifition by forumId and courseId.</p>
   * @param forumId
   * @param courseId
   * @return outcome definition
   */
  public OutcomeDefinition loadOutcomeDefinitionByForumIdAndCourseId(Id forumId, Id courseId)
    throws PersistenceException;
}
