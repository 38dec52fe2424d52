package blackboard.platform.coursecontent;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.coursecontent.impl.AssignmentEventHandler;
import blackboard.platform.filesystem.FileSystemException;

import java.util.List;

/**
 * Support methods for managing group assignments.
 * 
 *
 */
public interface GroupAssignmentManager
{
  /**
   * @param groupId
   * @param contentId
   * @return whether or not a CourseMembership is participating in an assignment.
   * @throws Exception
   */
  public boolean validateGroupMembership(Id groupId, Id contentId, CourseMembership cm) throws Exception;
  
  /**
   * @param groupId
   * @param contentId
   * @return true if the assignment is allowed. 
   * @throws Exception
   */
  public boolean isAllowedSubmission(Id groupId, Id contentId, CourseMembership cm, boolean allowLate) throws Exception;
  
  /**
   * Adds a group assignment.
   */
  @Transaction
  public GroupAssignment assignToGroup(Id groupId, Id contentId);
  
  /**
   * Reverses a group assignment.
   * 
   * @param groupId
   * @param contentId
   */
  @Transaction
  public void unassignGroup(Id groupId, Id contentId);
  
  /**
   * Reverses all group assignments for a group.
   * 
   * @param groupId
   */
  @Transaction
  public void unassignGroup(Id groupId);
  
  /**
   * @param contentId content Id
   * @return a list of GroupAssignments for the specified Content
   */
  public List<GroupAssignment> getGroupAssignmentsByContent(Id contentId);
  
  /**
   * @param courseId Id of course
   * @param userId Id of user
   * @return a list of GroupAssignments related to all groups a user is a member of. 
   * @throws PersistenceException if thrown by DB Loader. 
   */
  public List<GroupAssignment> getByCourseMembership(Id courseId, Id userId) throws PersistenceException;
  
  /**
   * Returns a list of non-assigned groups.
   * @param courseId
   * @param contentId
   * @return list of non-assigned groups.
   * @throws PersistenceException
   */
  public List<Group> getUnassignedGroupsByCourseContent(Id courseId, Id contentId) throws PersistenceException;

  /**
   * Saves or update group assignment.
   * @param content
   * @param outcomeDefinition
   * @param assignedGroupIds
   * @param unassignedGroupIds
   * @param operation
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  public void persistGroupAssignment(Content content, OutcomeDefinition outcomeDefinition, List<Id> assignedGroupIds,
      List<Id> unassignedGroupIds, AssignmentEventHandler.Operation operation)
      throws PersistenceException, ValidationException;

  /**
   * Unassigns the group from all the content.
   * 
   * @param groupId
   */
  @Transaction
  public void unassignGroupFromAllContent(Id groupId);

  /**
   * Removes the group's assignment rows together with its attempts in one transaction; the files
   * of those attempts may also be touched, hence FileSystemException.
   */
  @Transaction
  public void removeGroupAssignmentsAndGroupAttempts(Id groupId)
      throws PersistenceException, FileSystemException;
  
  /**
   * Returns lightweight content for the groups the user belongs to in the course; it declares no
   * checked exceptions.
   */
  public List<Content> getLiteContentByGroupAndUser(Id courseId, Id userId);

  /**
   * Brings the attendee lists of the Grade Center columns of the group's assignments in step
   * with the group's current members.
   */
  public void updateGradeCenterAttendanceOnGroupEnrollmentChange(Id groupId);
}
