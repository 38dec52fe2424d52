package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.UserForumSettingsManagerImpl;

/**
 * Factory class for getting the instance of
 * <code>UserForumSettingsManager</code>
 */
public class UserForumSettingsManagerFactory
{
    /**
     * Gets the instance of UserForumSettingsManager.
     *
     * @return UserForumSettingsManager
     */
    public static UserForumSettingsManager getInstance()
    {
        // Returns a new UserForumSettingsManagerImpl on every call. There is no shared singleton.
        return new UserForumSettingsManagerImpl();
    }
}
