/*
 * Writes UserForumSettings through the shared NewBaseDbPersister machinery, using
 * UserForumSettingsDbMap.MAP to map fields to columns, after a persist permission check.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserForumSettingsDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

/**
 * Stores the settings of users in forums.
 */
public class UserForumSettingsDbPersisterImpl extends NewBaseDbPersister<UserForumSettings>
    implements UserForumSettingsDbPersister
{
  /**
   * One permission object per persister instance, naming the UserForumSettings resource and the
   * persist action.
   */
  private PersistPermission _persistPermission = new PersistPermission("UserForumSettings", "persist");

  /**
   * Inserts the settings, or updates them when they have an id.
   */
  public void persist(UserForumSettings userForumSettings) throws ValidationException, PersistenceException
  {
    // If the check throws, doPersist is never reached.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(UserForumSettingsDbMap.MAP, userForumSettings, null);
  }
}
