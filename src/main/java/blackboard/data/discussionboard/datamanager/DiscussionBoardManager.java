package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.ConferenceManagerImpl;
import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;
import blackboard.data.discussionboard.datamanager.impl.MessageManagerImpl;
import blackboard.data.discussionboard.datamanager.impl.UserForumSettingsManagerImpl;
import blackboard.data.discussionboard.datamanager.impl.UserMsgStateManagerImpl;
import blackboard.util.lang.Prerelease;

/**
 * The repository class for managing data loading and persistence for discussionboard classes
 */
@Prerelease
public class DiscussionBoardManager
{
  /**
   * Returns an instance of the ForumManager
   */
  public static ForumManager getForumManager() {
    // Every getter here except getDiscussionBoardGradeManager creates a new implementation object
    // per call. Callers get no shared instance.
    return new ForumManagerImpl();
  }

  /**
   * Returns an instance of the ConferenceManager
   */
  public static ConferenceManager getConferenceManager() {
    return new ConferenceManagerImpl();
  }

  /**
   * Returns an instance of the UserForumSettingsManager
   */
  public static UserForumSettingsManager getUserForumSettingsManager() {
    return new UserForumSettingsManagerImpl();
  }

  /**
   * Returns an instance of the MessageManager
   */
  public static MessageManager getMessageManager() {
    return new MessageManagerImpl();
  }

  /**
   * Returns an instance of the DiscussionBoardGradeManager
   */
  public static DiscussionBoardGradeManager getDiscussionBoardGradeManager() {
    // Unlike the other getters, this returns the shared, transaction-wrapped singleton from
    // DiscussionBoardGradeManagerFactory.
    return DiscussionBoardGradeManagerFactory.getInstance();
  }

  /**
   * Returns an instance of UserMsgStateManager
   */
  public static UserMsgStateManager getUserMsgStateManager(){
    return new UserMsgStateManagerImpl();
  }

}
