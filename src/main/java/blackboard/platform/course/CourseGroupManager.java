package blackboard.platform.course;

import blackboard.data.course.Group;
import blackboard.data.course.GroupUpdate;
import blackboard.data.course.GroupsMismatchException;
import blackboard.data.course.RandomEnrollmentOption;
import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Interface for the service to create/delete and persist
 * groups
 *
 *
 */
public interface CourseGroupManager
{

  /**
   * Maximum number of groups that can be created in a group set
   */
  public static final int MAX_GROUPS_IN_SET = 99;

  /**
   * Saves a group that's already been created, overwriting
   * what's there if necessary. Can also be used to set null
   * groupSetId to remove from a set
   * @param group to save
   */
  @Transaction
  public void persistGroup(Group group);


  /**
   * Adds a group to a set if the set has space
   *  (indicated by the availablity of group numbers). If not,
   *  an exception is thrown.
   *  <p>
   *  It is REQUIRED that valid groupSet ID already having some Groups
   *
   * @param groupId
   */
  @Transaction
  public void addGroupToSet(Id groupId);

  /**
   * Save a group and enroll users with permission over it.
   *
   * @param group - must not be null
   * @param userIds - List of userIds or an empty list. If contains users
   *   that aren't in the parent course or already in the group, they will be ignored.
   * @throws KeyNotFoundException if the user is not in the parent course
   */
  @Transaction
  public void persistGroupAndEnroll(Group group, Set<Id> userIds);


  /**
   * Create a group set and automatically add it to the groupset
   *
   * @param group - template group that will be copied
   * @param numSetsToMake how many should be created
   *
   * @return list of groups created
   */
  @Transaction
  public Collection<Group> createGroupSet(Group group, int numSetsToMake);

  
	/**
	 * Create a group set and automatically add it to the groupset.
	 * 
	 * This method adds random enrolled users to the each group created. It is the
	 * methods responsibility to add the correct users to each group.
	 * 
	 * @param group - template group that will be copied
	 * @param randomEnrollmentOption - the user enrollment options to be used for the group creation.
	 * 
	 * @return list of groups created
	 */
  @Transaction
  public Collection<Group> createGroupSetWithRandomEnrollment(Group group, RandomEnrollmentOption randomEnrollmentOption);

  /**
   * Delete the specified group and all associated data
   * @param groupId
   */
  @Transaction
  public void deleteGroup(Id groupId);

  /**
   * Delete the specified group and all associated data
   *
   * @param groupId - The id of the group
   * @param messages - A place to gather error messages, can be null
   */
  @Transaction
  public void deleteGroup(Id groupId, List<String> messages);

  /**
   * Delete this groupset
   * @param groupSetId
   */
  @Transaction
  public void deleteGroupSet(Id groupSetId);

  /**
   * Take the group set which should already exist on the set and update
   * the names/sizes as requested. It may also split groups so that splits
   * will initially have equal sizes. Caller should have a lock on the
   * group set before calling this!
   *
   * @param groupSetId - The id of the set we're updating
   * @param deleteIds - Ids of groups that should be removed from the group set - deleted!
   * @param updateList - The list of groups to update and create
   * @return false if the groupset couldnt be locked
   * @throws GroupsMismatchException if the deleteIds were not found in the set
   */
  @Transaction
  public boolean updateGroupSet(Id groupSetId, Collection<Id> deleteIds, Collection<GroupUpdate> updateList)
  throws GroupsMismatchException;

  /**
   * Retrieve a list of group set list for the given course. It includes all group set
   * which are not isolated
   *
   * @param courseId
   * @param userId
   * @return
   */
  public List<Group> getAvailableGroupSetList(Id courseId, Id userId);

  /**
   * Persist the availability attributes of the group
   *
   * @param group
   */
  public void persistGroupAvailabilityAttributes(Group group);

  /**
   * Set the flag that allows students to create groups in a given course.
   *
   * @param courseId
   * @param allowStudentCreateGroup
   */
  public void setCourseAllowStudentCreateGroup(Id courseId, boolean allowStudentCreateGroup);

  /**
   * Set the flag that allows students to modify groups in a given course.
   *
   * @param courseId
   * @param allowStudentModifyGroup
   */
  public void setCourseAllowStudentModifyGroup(Id courseId, boolean allowStudentModifyGroup);

  /**
   * Get the flag that allows students to create groups in a given course.
   *
   * @param courseId
   */
  public boolean getCourseAllowStudentCreateGroup(Id courseId);

  /**
   * Get the flag that allows students to modify groups in a given course.
   *
   * @param courseId
   */
  public boolean getCourseAllowStudentModifyGroup(Id courseId);

  /**
   * This method fetches the names of the group tools available within the course.
   * @param courseId
   * @return List<String>
   */
  public List<String> getGroupToolsAvailable(Id courseId);

  /**
   * This will check if email notifications are defined to send and
   * go forward with sending them.
   *
   * You can only send notifications to manually added or WS added
   * users.  So back end manipulations do not matter.
   *
   * @param group
   */
  public void sendGroupCreatedByCXNotifications(Group group);
}
