/*
 * Creates a new PortfolioCommentManagerImpl on each call; no instance is cached.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioCommentManagerImpl;

public class PortfolioCommentManagerFactory
{
  public static PortfolioCommentManager getInstance()
  {
    return new PortfolioCommentManagerImpl();
  }
}
