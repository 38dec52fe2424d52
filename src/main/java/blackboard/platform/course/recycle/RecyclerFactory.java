package blackboard.platform.course.recycle;

import blackboard.data.course.Course;
import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.recycle.impl.RecyclerImpl;

/**
 * Builds recyclers whose calls are routed through a transactional proxy.
 */
public class RecyclerFactory
{
  /**
   * Creates a recycler instance.
   * 
   * @param course
   * @return The recycler
   */
  public static final Recycler newInstance(Course course)
  {
    // The implementation is wrapped through TransactionInterfaceFactory, so the Recycler methods
    // run inside its transaction handling.
    return TransactionInterfaceFactory.getInstance(Recycler.class, new RecyclerImpl(course));
  }
}
