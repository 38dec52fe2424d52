package blackboard.platform.coursecontent;

import blackboard.platform.coursecontent.impl.GroupSubmissionManagerImpl;

/**
 * Provides GroupSubmissionManager instances.
 */
public class GroupSubmissionManagerFactory
{
  /**
   * @return a manager whose calls run outside a managed transaction
   */
  public static GroupSubmissionManager getInstanceNoTransaction()
  {
    return new GroupSubmissionManagerImpl();
  }
}
