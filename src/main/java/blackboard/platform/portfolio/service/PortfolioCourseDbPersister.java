/*
 * Declares the save and delete operations for PortfolioCourse records. Each has a variant that
 * uses a connection supplied by the caller. Default.getInstance fetches the registered
 * implementation from the database persistence manager using TYPE as the key.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioCourse;

import java.sql.Connection;

public interface PortfolioCourseDbPersister extends Persister
{
	/**
	 * The key the persister must be registered under for Default.getInstance to find it.
	 */
	public static final String TYPE = "PortfolioCourseDbPersister";
	
	void persist(PortfolioCourse portCourse) throws ValidationException, 
			PersistenceException;

	void persist(PortfolioCourse portCourse, Connection conn)
			throws ValidationException, PersistenceException;

	/**
	 * Declared to throw KeyNotFoundException when no record exists for the given id.
	 */
	void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

	void deleteById(Id id, Connection conn) throws KeyNotFoundException,
			PersistenceException;

	public final static class Default
	{
		/**
		 * The cast fails with ClassCastException if the persister registered under TYPE does not
		 * implement this interface.
		 */
		public static PortfolioCourseDbPersister getInstance() throws PersistenceException
		{
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			return (PortfolioCourseDbPersister) pm.getPersister(PortfolioCourseDbPersister.TYPE);
		}
	}
}
