package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioPageTemplateManagerImpl;

/**
 * The instantation factory. Use the interface to indicate what will be returned
 * but instantiate the implementation. 
 */
public class PortfolioPageTemplateManagerFactory
{
  /**
   * Retrieves a PortfolioPageTemplateManager instance.
   * 
   * @return the PortfolioPageTemplateManager instance
   */
  public static PortfolioPageTemplateManager getInstance()
  {
    // Returns a plain new instance on every call. It is not wrapped through
    // TransactionInterfaceFactory, unlike the page manager factory.
    return new PortfolioPageTemplateManagerImpl();
  }
}
