package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.UserForumSettingsManagerImpl;

/**
 * <code>UserForumSettingsManagerExFactory</code> is used for creating instances
 * of {@link UserForumSettingsManagerEx}
 */
public class UserForumSettingsManagerExFactory
{
  /**
   * Creates and returns a new instance of UserForumSettingsManagerImpl
   * 
   * @return a new Instance of UserForumSettingsManagerImpl
   */
  public static UserForumSettingsManagerEx getInstance()
  {
    // Each call returns a fresh UserForumSettingsManagerImpl. No instance is cached or shared.
    return new UserForumSettingsManagerImpl();
  }
}
