package blackboard.platform.context;

import blackboard.data.user.User;
import blackboard.persist.Id;

/**
 * The user part of a context.
 */
public interface UserContext
{
  public Id getUserId();

  public User getUser();

  /**
   * @return the locale of the context's user
   */
  public String getLocale();
}
