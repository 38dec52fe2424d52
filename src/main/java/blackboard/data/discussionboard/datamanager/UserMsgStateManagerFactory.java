package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.UserMsgStateManagerImpl;

public class UserMsgStateManagerFactory
{
  public static UserMsgStateManager getInstance()
  {
    // A new manager on every call, like the other discussion board manager factories.
    return new UserMsgStateManagerImpl();
  }
}
