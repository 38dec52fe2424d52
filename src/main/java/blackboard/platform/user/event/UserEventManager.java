package blackboard.platform.user.event;

import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Manages creating and firing user events.
 */
@Deprecated
public interface UserEventManager
{
  /**
   * Creates a logout event and a corresponding queue task.
   * 
   * @param userId
   * @param username
   * @param eventTime
   * @param sessionId
   */
  public abstract void createLogoutEvent(Id userId, String username, Calendar eventTime, String sessionId);
}
