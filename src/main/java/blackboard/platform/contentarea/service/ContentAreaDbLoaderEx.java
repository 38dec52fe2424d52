package blackboard.platform.contentarea.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Extended loader that adds file lookup and view search to ContentAreaDbLoader.
 */
public interface ContentAreaDbLoaderEx extends ContentAreaDbLoader {
	
	/**
	 * Loads the attachment objects by File ID.
	 * @param fileId
	 * @return
	 * @throws PersistenceException
	 */
	public List<Object> loadFile(Id fileId) throws PersistenceException;

	/**
	 * Loads the attachment objects by File ID using supplied connection.
	 * @param fileId
	 * @param con
	 * @return
	 * @throws PersistenceException
	 */
	public List<Object> loadFile(Id fileId, Connection con) throws PersistenceException;
	
	/**
	 * 
	 * @param caViewQuery
	 * @param con
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<ContentAreaView> search(ContentAreaViewQuery caViewQuery, Connection con) throws KeyNotFoundException, PersistenceException;
	/**
	 * Same search as the overload above, without a caller-supplied connection.
	 */
	public List<ContentAreaView> search(ContentAreaViewQuery caViewQuery) throws KeyNotFoundException, PersistenceException;

	/**
	 * Gets the loader
	 */
	public static final class Default{
		public static ContentAreaDbLoaderEx getInstance() throws PersistenceException{
			// Uses the base loader's bean id, so the registered bean must implement this extended
			// interface or the cast fails.
			return (ContentAreaDbLoaderEx) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(ContentAreaDbLoader.TYPE);
		}
	}
}
