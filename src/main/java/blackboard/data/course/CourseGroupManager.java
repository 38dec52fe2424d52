package blackboard.data.course;

import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Manages course groups and group sets.
 */
public interface CourseGroupManager {

  /**
   * The maximum initial groups in a group set is 99.
   */
  public static final int MAX_GROUPS_IN_SET = 99;

  /**
   * Persists the attributes of a group.
   * 
   * @param group
   *          The group to be persisted.
   */
  @Transaction
  public void persistGroup(Group group);

  /**
   * Creates a group in an existing group set.
   * 
   * @param groupSetId
   *          The ID of the group set
   */
  @Transaction
  public void addGroupToSet(Id groupSetId);

  /**
   * Persists the attributes of a group and then associates the group with user ids specified.
   * 
   * @param group
   *          The group
   * @param userIds
   *          the user IDs to associate with the group
   */
  @Transaction
  public void persistGroupAndEnroll(Group group, Set<Id> userIds);

  /**
   * Creates a new group set and a specified number of groups within the set.
   * 
   * @param rootGroup
   *          The group to use as the group set
   * @param numberOfGroups
   *          The number of groups to create
   * @return A list of groups created, in order and with IDs assigned.
   */
  @Transaction
  public Collection<Group> createGroupSet(Group rootGroup, int numberOfGroups);

  /** Creates a group set and enrolls course members randomly.
   * 
   * @param groupSet The group to use as the group set.
   * @param randomOption The random option.
   * @return A collection of the new groups
   */
  @Transaction
  public Collection<Group> createGroupSetWithRandomEnrollment(Group groupSet, RandomEnrollmentOption randomOption);
  /**
   * Delete a group from the course.
   * 
   * @param id
   *          The Group ID
   */
  @Transaction
  public void deleteGroup(Id id);

  /**
   * Delete a group set and its remaining groups.
   * 
   * @param id
   *          The Group Set ID
   */
  @Transaction
  public void deleteGroupSet(Id id);

  /**
   * Updates the groups of a group set.
   * 
   * @param setId
   *          The group set Id
   * @param removedGroups
   *          The group IDs to delete.
   * @param links
   *          The group updates to persist; updates without a persisted group ID create new
   *          groups in the set.
   * @return true if the set was updated, false if the group IDs don't match the set
   * @throws GroupsMismatchException
   *           The group IDs specified don't match the group set.
   */
  @Transaction
  public boolean updateGroupSet(Id setId, Collection<Id> removedGroups,
      Collection<GroupUpdate> links) throws GroupsMismatchException;

  /**
   * Returns a list of the available groups in a group set.
   * 
   * @param groupSetId
   *          The group set ID
   * @param userId
   *          The user ID
   * @return A list of groups available to enroll in. The user can't already be a member and the
   *         group can't be at its max enrollment.
   */
  public List<Group> getAvailableGroupSetList(Id groupSetId, Id userId);
  
  /**
   * persist group available and sign up sheet attributes.
   * 
   * @param group The group
   */
  public void persistGroupAvailabilityAttributes(Group group);

  /**
   * Set if student create group in current course.
   * @param courseId The course id
   * @param allow Whether students may create groups
   */
  public void setCourseAllowStudentCreateGroup(Id courseId, boolean allow);

  /**
   * Set if student modify group in current course.
   * @param courseId The course id
   * @param allow Whether students may modify groups
   */
  public void setCourseAllowStudentModifyGroup(Id courseId, boolean allow);

  /**
   * Get if student can create group in current course.
   * @param courseId The course id
   * @return True if allowed, false if not allowed
   */
  public boolean getCourseAllowStudentCreateGroup(Id courseId);

  /**
   * Get if student can modify group in current course.
   * @param courseId The course id
   * @return True if allowed, false if not allowed
   */
  public boolean getCourseAllowStudentModifyGroup(Id courseId);
}
