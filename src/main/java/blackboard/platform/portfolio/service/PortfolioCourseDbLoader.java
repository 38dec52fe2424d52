/*
 * Declares loaders for PortfolioCourse records by id, for all records, or by portfolio id. Each
 * has a variant that uses a connection supplied by the caller. Default.getInstance fetches the
 * registered implementation from the database persistence manager using TYPE as the key.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioCourse;

import java.sql.Connection;
import java.util.List;

public interface PortfolioCourseDbLoader extends Loader
{
	/**
	 * The key the implementation must be registered under for Default.getInstance to find it.
	 */
	public static final String TYPE = "PortfolioCourseDbLoader";
	
	PortfolioCourse loadById(Id id) throws KeyNotFoundException,
			PersistenceException;
	
	PortfolioCourse loadById(Id id, Connection conn) throws
			KeyNotFoundException, PersistenceException;
	
	List<PortfolioCourse> loadAll() throws PersistenceException;
	
	List<PortfolioCourse> loadAll(Connection conn) throws PersistenceException;
	
	List<PortfolioCourse> loadByPortfolioId(Id portfolioId) 
			throws KeyNotFoundException, PersistenceException;
	
	List<PortfolioCourse> loadByPortfolioId(Id portfolioId, Connection conn)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * Default implementation.
	 */
	public static final class Default
	{
		/**
		 * The cast fails with ClassCastException if the loader registered under TYPE does not
		 * implement this interface.
		 */
		public static PortfolioCourseDbLoader getInstance() throws PersistenceException
		{
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			return (PortfolioCourseDbLoader) pm.getLoader(PortfolioCourseDbLoader.TYPE);
		}
	}
}
