package blackboard.platform.term;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.term.impl.TermManagerImpl;

/**
 * <p>
 * Provides access to an instance of
 * {@link blackboard.platform.term.TermManager}.
 * In general, the {@link blackboard.platform.term.TermManager} should be
 * retrieved via injection. This class is to be used in cases where injection is
 * not possible.
 * </p>
 */
public class TermManagerFactory
{
  /**
   * Returns an instance of {@link blackboard.platform.term.TermManager}.
   * In general, the {@link blackboard.platform.term.TermManager} should be
   * retrieved via injection.
   * This method should only be called in cases where injection is
   * not possible.
   * @return instance of {@link blackboard.platform.term.TermManager}
   */
  public static TermManager getInstance()
  {
    // Always returns the same shared instance, built once when the class loads.
    return _manager;
  }

  /**
   * A single TermManagerImpl is wrapped by TransactionInterfaceFactory, and every caller of
   * getInstance shares it.
   */
  protected static final TermManager _manager =
    TransactionInterfaceFactory.getInstance(
      TermManager.class,
      new TermManagerImpl());
}
