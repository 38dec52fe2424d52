/*
 * Extends the template loader with filtered searches and loads of available or basic templates,
 * each offered with and without a caller-supplied Connection; instances come from the persistence
 * manager via Default.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioTemplate;

import java.sql.Connection;
import java.util.List;

public interface PortfolioTemplateDbLoaderEx
	extends PortfolioTemplateDbLoader
{
	/**
	 * Runs the query a PortfolioTemplateSearch builds, which ANDs its criteria onto a restriction
	 * to templates with no work context.
	 */
	public List<PortfolioTemplate> search(PortfolioTemplateSearch search)
	throws KeyNotFoundException, PersistenceException;

	public List<PortfolioTemplate> search(PortfolioTemplateSearch search, Connection conn)
	throws KeyNotFoundException, PersistenceException;

	public List<PortfolioTemplate> loadAllAvailable()
	throws KeyNotFoundException, PersistenceException;

	public List<PortfolioTemplate> loadAllAvailable(Connection conn)
	throws KeyNotFoundException, PersistenceException;

	public List<PortfolioTemplate> loadAllAvailableBasicTemplates()
	throws KeyNotFoundException, PersistenceException;

	public List<PortfolioTemplate> loadAllAvailableBasicTemplates(Connection conn)
	throws KeyNotFoundException, PersistenceException;

	/**
	 * A helper class to get an instance of this loader via the 
	 * Blackboard persistence framework.
	 */
	public final static class Default
	{
		public static PortfolioTemplateDbLoaderEx getInstance()
		throws PersistenceException
		{
			// Looks up by the base loader's TYPE key, so the loader registered there must also
			// implement this interface or the cast throws ClassCastException.
			return (PortfolioTemplateDbLoaderEx)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(PortfolioTemplateDbLoader.TYPE);
		}
	}
}
