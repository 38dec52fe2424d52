package blackboard.platform.course;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.data.course.impl.EnrollRequestManagerImpl;

/**
 * Manager factory for EnrollRequestManager.
 */
public class EnrollRequestManagerFactory
{
  /**
   * Gets an EnrollRequestManager instance.
   * 
   * @return the EnrollRequestManager
   */
  public static EnrollRequestManager getInstance()
  {
    // Each call builds a fresh EnrollRequestManagerImpl and returns it through
    // TransactionInterfaceFactory under the EnrollRequestManager interface.
    return TransactionInterfaceFactory.getInstance(EnrollRequestManager.class,
        new EnrollRequestManagerImpl());
  }
}
