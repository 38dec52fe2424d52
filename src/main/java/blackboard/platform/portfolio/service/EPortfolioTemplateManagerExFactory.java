package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.EPortfolioTemplateManagerImpl;

/**
 * This factory returns an instance of EportfolioTemplateManagerImpl class.
 *
 */
public class EPortfolioTemplateManagerExFactory
{
  /**
   * Returns a new implementation instance on every call; nothing is cached or shared.
   */
  public static EPortfolioTemplateManagerEx getInstance()
  {
    return new EPortfolioTemplateManagerImpl();
  }
}
