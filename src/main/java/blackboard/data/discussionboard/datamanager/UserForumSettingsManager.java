package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.util.lang.Prerelease;

import java.util.List;
import java.util.Map;

/**
 * Discussion board related utility API.
 */
@Prerelease
public interface UserForumSettingsManager
{
  /**
   * Persists UserForumSettings to the database
   * @param settings the UserForumSettings object to persist
   * @throws PersistenceException
   * @throws ValidationException
   */
  void save(UserForumSettings settings)
      throws PersistenceException, ValidationException;

  /**
   * Finds list of UserForumSettings objects from a forum
   * @param forumId
   * @return List of UserForumSettings
   * @throws PersistenceException
   */
  public List<UserForumSettings> loadAllByForumId(Id forumId)
      throws PersistenceException;

  /**
   * Find hashed role(s) from a forum
   * @param forumId
   * @return Map of roles
   * @throws PersistenceException
   */
  Map<String, UserForumSettings.ForumRole> loadForumRoleHashByForumId(Id forumId)
      throws PersistenceException;

  /**
   * Loads a UserForumSettings object.
   * Method can throw a KeyNotFoundException if
   * settings for the given user and forum pair don't exist.
   * @param forumId the forum id
   * @param userId the user id
   * @return UserForumSettings object matching the given pair (forum id, user id)
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  UserForumSettings loadByForumAndUserId(Id forumId, Id userId)
    throws KeyNotFoundException, PersistenceException;
}
