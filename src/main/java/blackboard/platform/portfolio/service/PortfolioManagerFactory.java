/*
 * Each getInstance call builds a new PortfolioManagerImpl, so callers never share a manager
 * instance.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioManagerImpl;

/**
 * Portfolio Manager Factory
 *
 */
public class PortfolioManagerFactory
{
    /**
     * getInstance
     * 
     * @return PortfolioManager
     */
    public static PortfolioManager getInstance()
    {
        return new PortfolioManagerImpl();
    }
}
