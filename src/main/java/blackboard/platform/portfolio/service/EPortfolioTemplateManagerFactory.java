package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.EPortfolioTemplateManagerImpl;

/**
 * This factory returns an instance of EportfolioTemplateManagerImpl class.
 *
 */
public class EPortfolioTemplateManagerFactory
{
  /**
   * Returns a new instance each call, of the same implementation class as
   * EPortfolioTemplateManagerExFactory.
   */
  public static EPortfolioTemplateManager getInstance()
  {

    return new EPortfolioTemplateManagerImpl();
  }
}
