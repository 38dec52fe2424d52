package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.ActivityCountColumnDef;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.util.lang.Prerelease;

import java.util.List;

/**
 * The <code>DiscussionBoardGradeManagerEx</code> utility interface  defines additional
 * methods to administer grade information in discussion board objects.
 */
@Prerelease
public interface DiscussionBoardGradeManagerEx extends DiscussionBoardGradeManager
{
  /**
   * Loads an outcome definition object for a particular forum discussion board component.
   * Returns an OutcomeDefinition object if one is persisted. Otherwise, returns null.
   * @return
   * @throws blackboard.persist.PersistenceException
   */
  @Deprecated
  public OutcomeDefinition loadOutcomeDefinitionByForumId(Id forumId)
       throws PersistenceException;

  /**
   * Loads an outcome definition object for a particular thread discussion board component.
   * Returns an OutcomeDefinition object if one is persisted. Otherwise, returns null.
   * @return
   * @throws blackboard.persist.PersistenceException
   */
  @Deprecated
  public OutcomeDefinition loadOutcomeDefinitionByThreadId(Id threadId)
       throws PersistenceException;

  /**
   * Loads a <code>GradableItem</code> object for a particular forum discussion board component. Returns
   * a <code>GradableItem</code> object if one is persisted. Otherwise, returns null.
   * @param forumId the forum identifier
   * @return the <code>GradableItem</code>
   * @throws PersistenceException
   */
  public GradableItem loadGradableItemByForumId(Id forumId)
      throws PersistenceException;

  /**
   * Loads a <code>GradableItem</code> object for a particular thread discussion board component. Returns
   * a <code>GradableItem</code> object if one is persisted. Otherwise, returns null.
   * @param threadId the thread identifier
   * @return the <code>GradableItem</code>
   * @throws PersistenceException
   */
  public GradableItem loadGradableItemByThreadId(Id threadId)
      throws PersistenceException;

  /**
   * Loads a <code>GradableItem</code> object for a particular forum discussion board component. Returns
   * a <code>GradableItem</code> object if one is persisted. Otherwise, returns null.
   * @param forumId the forum identifier
   * @param courseId the course identifier
   * @return the <code>GradableItem</code>
   * @throws PersistenceException
   *
   */
  public GradableItem loadGradableItemByForumIdAndCourseId(Id forumId, Id courseId)
      throws PersistenceException;  

  /**
   * Returns the grade handle for the given forum.
   * @param def
   * @return the grade handle
   * @throws PersistenceException
   */
  public String getForumGradeHandle(Id def)
      throws PersistenceException;

  /**
   * Returns the grade handle for the given thread.
   * @param def
   * @return the grade handle
   * @throws PersistenceException
   */
  public String getThreadGradeHandle(Id def)
      throws PersistenceException;

  /**
   * creates a new gradable column for provided course and points. Please note that this method cannot be used to create gradable column for Discussion Board Forum
   * @param courseId
   * @param name
   * @param description
   * @param points
   * @param columnLevelId
   */
  @Transaction
  public Id createGradableItem(Id courseId, String name,
                               String description,
                               double points, Id columnLevelId);

  /**
   * creates a new gradable column for provided course and points. Please note that this method can only be used to create gradable column for Discussion Board Forum. Extra Activity count columns will also be created.
  */
  @Transaction
  public Id createGradableItem(Id courseId, String name,
                               String description,
                               double points, Id columnLevelId, List<ActivityCountColumnDef> activities);

  /**
   * Deletes the <code>GradableItem</code> instance associated with the given forum.
   * @param forumId
   * @throws blackboard.persist.PersistenceException
   */
  public void deleteGradableItemByForumId(Id forumId)
      throws PersistenceException;
  /**
   * Deletes the external references of the <code>GradableItem</code> associated with the given forum.
   * @param forumId
   * @throws blackboard.persist.PersistenceException
   */
 public void deleteGradableItemExternalReferencesByForumId(Id forumId)
      throws PersistenceException;

  /**
    * Deletes the <code>GradableItem</code> instance associated with the discussion
    * board thread instance indicated by the specified identifier.
    * @param threadId the thread identifier
   * @throws PersistenceException
   */
  public void deleteGradableItemByThreadId(Id threadId)
      throws PersistenceException;

  /**
   * Deletes all <code>GradableItem</code> instances for a course.
   * @param courseId the identifier of the course
   * @throws PersistenceException
   */
  public void deleteAllGradableItems(Id courseId)
      throws PersistenceException;

  /**
   * Deletes all matching instances of <code>OutcomeDefinition</code> for the course.
   * @param courseId the identifier of the course
   * @throws PersistenceException
   */
  @Transaction
  public void deleteAllOutcomes(Id courseId)
      throws PersistenceException;

  /**
   * Deletes a discussion board forum and optionally recalculates the grading information.
   * @param forumId
   * @param recalculate
   * @throws blackboard.persist.PersistenceException
   */
  @Transaction
  public void deleteForum(Id forumId, boolean recalculate)
      throws PersistenceException;

  /**
   * <p>Loads a list of Message objects that pertain to a particular forum component.
   * @param forumId
   * @param gradableItemDeleted
   * @return
   * @throws PersistenceException
   */

  public List<Message> loadMessagesByForumIdAndGradableItemDeletedStatus(Id forumId, boolean gradableItemDeleted)
      throws PersistenceException;

 /**
  * <p>Loads a list of gradeable forums for a particular groupId and courseId</p>
  * @param groupId
  * @param courseId
  * @return
  * @throws PersistenceException
  */
  public List<Forum> loadGradableForumsByGroupId(Id groupId, Id courseId) throws PersistenceException;

  
  /**
   * <p>Loads a list of gradeable threads for a particular groupId and courseId</p>
   * @param groupId
   * @param courseId
   * @return
   * @throws PersistenceException
   */
   public List<Forum> loadGradableThreadsByGroupId(Id groupId, Id courseId) throws PersistenceException;

 /**
  * Checks if the forum is gradable.
  * @param forumId
  * @return
  * @throws PersistenceException
  */
  public boolean isForumGradable(Id forumId) throws PersistenceException;

  /**
   * <p>Builds a List of forums which are gradable and belong to a course</p>
   * @param courseId
   * @param forumId
   * @return
   * @throws blackboard.persist.PersistenceException
   */
  public List<Forum> getGradableForums(Id courseId, Id[] forumId) throws PersistenceException;

  /**
   * <p>Checks if a forum has atleast one gradable thread;
   * @param forumId
   * @return
   * @throws PersistenceException
   */
  public boolean doesForumHaveGradableThreads(Id forumId) throws PersistenceException;

  /**
   * <p>Builds a list of Forums which have atleast one gradable thread</p>
   * @param forumId
   * @return
   * @throws PersistenceException
   */
  public List<Forum> getForumsWithGradableThreads(Id[] forumId) throws PersistenceException;


  /**
   * <p>Builds a List of gradable threads
   * @param forumId
   * @param threadIds
   * @return
   * @throws PersistenceException
   */
  public List<Message> getGradableThreads(Id forumId, Id[] threadIds) throws PersistenceException;

}
