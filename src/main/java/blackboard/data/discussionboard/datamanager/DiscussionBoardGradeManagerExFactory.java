package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.DiscussionBoardGradeManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

/**
 * Factory for getting an instance of the grade manager Utils for discussionboard
 */
public class DiscussionBoardGradeManagerExFactory
{
  private final static DiscussionBoardGradeManagerEx _instance;

  static
  {
    // Wrapped through TransactionInterfaceFactory once, at class initialisation. Every getInstance
    // call returns this same object.
    _instance = TransactionInterfaceFactory.getInstance(
        DiscussionBoardGradeManagerEx.class, new DiscussionBoardGradeManagerImpl());
  }

  public static DiscussionBoardGradeManagerEx getInstance()
  {
    return _instance;

  }

}
