package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.DiscussionBoardGradeManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

/**
 * Factory for getting an instance of the grade manager Utils for discussionboard
 */
public class DiscussionBoardGradeManagerFactory
{
  private final static DiscussionBoardGradeManager _instance;

  static
  {
    // Same pattern keyed to the base interface. This singleton is separate from the one in
    // DiscussionBoardGradeManagerExFactory.
    _instance = TransactionInterfaceFactory.getInstance(
        DiscussionBoardGradeManager.class, new DiscussionBoardGradeManagerImpl());
  }

  public static DiscussionBoardGradeManager getInstance()
  {
    return _instance;

  }

}
