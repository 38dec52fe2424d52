package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.util.lang.Prerelease;

import java.util.List;

/**
 * Discussion board conference utility API.
 */
@Prerelease
public interface ConferenceManagerEx extends ConferenceManager
{
  /**
   *  Finds the first conference for the given course id
   * @param courseId Id of the course
   * @return Id Id of the conference
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Id getConferenceIdFromCourseId(Id courseId) throws PersistenceException, KeyNotFoundException;

  /**
   * Finds the first conference for the given group id
   * @param groupId Id of the group
   * @return Id Id of the conference
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Id getConferenceIdFromGroupId(Id groupId) throws PersistenceException, KeyNotFoundException;

  /**
   * Reorders the conference sequence
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void resetPosition() throws PersistenceException, ValidationException;

  /**
   * Loads the details of all the conferences for a group
   * @param courseId id of the course
   * @param groupId id of the group
   * @param cm memership of the user
   * @return
   * @throws PersistenceException
   */
  public List<Forum> loadDashboardDetails(Id courseId, Id groupId, CourseMembership cm)
      throws PersistenceException;

  /**
   * Returns the owner Id used for system conferences. Course and group conferences are found
   * through getConferenceIdFromCourseId and getConferenceIdFromGroupId instead.
   */
  public Id getSystemOwnerId() throws PersistenceException;

  /**
   * Check if the forum name is valid or not.
   */
  public boolean checkForumName(String name, Id courseId);

  /**
   * Loads the available system conferences limited to the given ids. KeyNotFoundException is
   * declared separately, as in both loadSystemConferences overloads.
   */
  public List<Conference> loadAvailableSystemConferencesById(List<Id> ids)
      throws KeyNotFoundException, PersistenceException;
}
