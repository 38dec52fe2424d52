/*
 * Holds the state for one enrollment run: the fixed organization-mode flag and the user last
 * loaded by the entity helper, reused across rows.
 */
package blackboard.platform.batch.enroll;

import blackboard.data.user.User;

public class BatchEnrollmentExtraInfo
{
  private final boolean isOrg;
  private User cachedUser = null;

  public BatchEnrollmentExtraInfo(boolean isOrg)
  {
    this.isOrg = isOrg;
  }

  public boolean isOrg()
  {
    return isOrg;
  }

  public User getCachedUser()
  {
    return cachedUser;
  }

  public void setCachedUser(User cachedUser)
  {
    this.cachedUser = cachedUser;
  }
}
