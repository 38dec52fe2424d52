package blackboard.platform.portfolio.service;

import blackboard.persist.PersistenceException;

/**
 * A PersistenceException for when trying to delete templates
 * that have proxies in use.
 */
public class PortfolioHasProxiesException extends PersistenceException
{

    /**
     * Constructor for PortfolioHasProxiesException.
     * 
     * @param msg the error message.
     */
    public PortfolioHasProxiesException(String msg)
    {
        // The message goes straight to PersistenceException, so callers that catch
        // PersistenceException also catch this one.
        super(msg);
    }
    
}
