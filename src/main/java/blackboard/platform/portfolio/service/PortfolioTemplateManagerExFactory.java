/*
 * Builds a new PortfolioTemplateManagerImpl on each call, typed as the extended manager interface.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioTemplateManagerImpl;

public class PortfolioTemplateManagerExFactory
{
	public final static PortfolioTemplateManagerEx getInstance()
	{
		return new PortfolioTemplateManagerImpl();
	}
}
