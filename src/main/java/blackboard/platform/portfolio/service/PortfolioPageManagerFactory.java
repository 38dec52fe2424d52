package blackboard.platform.portfolio.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.portfolio.service.impl.PortfolioPageManagerImpl;

/**
 * The instantation factory. Use the interface to indicate what will be returned
 * but instantiate the implementation.
 */
public class PortfolioPageManagerFactory
{
  /**
   * Retrieves a PortfolioPageManager instance.
   *
   * @return the PortfolioPageManager instance
   */
  public static PortfolioPageManager getInstance()
  {
    // Each call builds a new PortfolioPageManagerImpl and wraps it through
    // TransactionInterfaceFactory behind the PortfolioPageManager interface. Callers see only the
    // interface type.
    return TransactionInterfaceFactory.getInstance(
                    PortfolioPageManager.class, 
                    new PortfolioPageManagerImpl());
  }
}
