package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.tagging.Tag;
import blackboard.util.lang.Prerelease;

import java.io.File;
import java.util.List;

/**
 * Discussion board forum utility "Ex" API.
 * Provides additional functionality to the ForumManager
 */
@Prerelease
public interface ForumManagerEx extends ForumManager
{
  /**
   * Deletes the specified forum and all of its messages, settings and
   * associations with its parent.
   * @param forumId the id of the forum to delete
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void deleteById(Id forumId) throws PersistenceException, KeyNotFoundException;

  /**
   * Deletes the conference assoction to the forum
   * @param conferenceId the conference Id
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void deleteByConferenceId(Id conferenceId) throws PersistenceException, KeyNotFoundException;

  /**
   * Updates a forum with information from the forum value object provided.
   * @param forum the forum to update
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void update(Forum forum) throws PersistenceException, ValidationException;

  /**
   * Loads the forums of the given conference with their status for the given user.
   * @param conferenceId the id of the conference
   * @param userId the id of the user
   * @return list of forums
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Forum> loadWithStatusByConferenceId(Id conferenceId, Id userId) throws PersistenceException, KeyNotFoundException;

  /**
   * Sets whether the users are administrators of this forum, all other users are revoked.
   * @param forumId
   * @param usernames
   * @param isAdmin
   * @throws PersistenceException
   * @throws KeyNotFoundException
   * @throws ValidationException
   */
  public void setForumAdminByUsernames(Id forumId, String[] usernames, boolean isAdmin)
    throws PersistenceException, KeyNotFoundException, ValidationException;

  /**
   * Sets whether the users are blocked from accessing this forum, all other users are revoked.
   * @param forumId
   * @param usernames
   * @param block
   * @throws PersistenceException
   * @throws KeyNotFoundException
   * @throws ValidationException
   */
  public void setBlockUsersByUsernames(Id forumId, String[] usernames, boolean block)
    throws PersistenceException, KeyNotFoundException, ValidationException;

  /**
   * Persists the change in the order for the given forum id at the given position
   * @param forumId
   * @param position
   * @throws PersistenceException
   * @throws KeyNotFoundException
   * @throws ValidationException 
   */

  public void reposition(Id forumId, int position) throws PersistenceException,
      KeyNotFoundException, ValidationException;

  /**
   * The type of the data object that owns this forum.
   * @param forum The forum object
   * @return OwnerType object describing the type of object that has access to this forum.
   * @throws PersistenceException
   */
  public ConferenceOwner.OwnerType getConferenceOwnerType(Forum forum)
      throws PersistenceException;

  /**
   * Overload of getConferenceOwnerType(Forum) that also takes a Conference; pass the conference
   * this forum belongs to. The returned OwnerType says what kind of object owns the forum, as
   * ConferenceManager.getConferenceOwnerType does for a conference.
   */
  public ConferenceOwner.OwnerType getConferenceOwnerType(Forum forum, Conference conference)
      throws PersistenceException;

  /**
   * Copy a forum to the given conferenceId, with all or none of its messages.
   * @param srcForumId - source forum
   * @param destConferenceId - conference id to receive the copy
   * @param justMessages - Copy messages too
   * @param copyAttachments
   * @param copyAnnouncements
   * @param copyGradingInfo
   * @throws PersistenceException
   */
  public Id copy(Id srcForumId,
                 Id destConferenceId, boolean justMessages,
                 boolean copyAttachments, String copyAnnouncements,
                 String copyGradingInfo)
    throws PersistenceException;

  /**
   * Loads a number of messages that are relavent for the subject userId
   * @param forumId
   * @param userId
   * @return list
   * @throws PersistenceException
   */
  public List<Conference> loadMessageCount(Id forumId, Id userId)
      throws PersistenceException;

  /**
   * Checks if a user is part of a group
   * @param forum
   * @param courseMembership
   * @return
   */
  public boolean isUserInGroup(Forum forum, CourseMembership courseMembership);

  /**
   * Returns the groupId where the forum belongs
   * @param forum
   * @return
   */
  public Id getGroupId(Forum forum);

  /**
   * Returns the associatd courseId with the passed in forum id
   * @param forumId the forum id
   * @return  the course id
   */
  public Id getCourseId(Id forumId);


  /**
   * Loads tags used in a forum.
   *
   * @param forumId forum id
   * @return tags
   */
  public List<Tag> loadForumMessageTags(Id forumId);

  /**
   * Send subscription emails
   * @param from
   * @param msg
   * @param forum
   * @param sendHtml
   * @param pdfAttachments
   */
  void sendSubscriptionEmails(String from,
                              Message msg,
                              Forum forum,
                              String sendHtml,
                              File[] pdfAttachments);
}
