package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.util.lang.Prerelease;

/**
 * Expanded discussion board related utility API.
 */
@Prerelease
public interface UserForumSettingsManagerEx extends UserForumSettingsManager
{
  /**
   * update returns one of these constants to say whether it updated, inserted or changed nothing.
   * Keep the values list in step with the constants.
   */
  @EnumValueMapping(values = {"UPDATE", "INSERT", "NONE"})
  public enum Status { Update, Insert, None }

  /**
   * Persists forum role for a user.
   * @param forumId
   * @param userId
   * @param role
   * @return the kind of change that was made
   * @throws PersistenceException
   * @throws ValidationException
   */
  Status update(Id forumId, Id userId, UserForumSettings.ForumRole role)
      throws PersistenceException, ValidationException;
}
