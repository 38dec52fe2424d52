package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Interface describes methods to load {@link RecipientList} objects
 *
 */
public interface RecipientListDbLoader extends Loader
{
	/**
	 * Registry key for the recipient list loader.
	 */
	final String TYPE = "RecipientListDbLoader";

	/**
	 * Utility for getting an instance of RecipientListDbLoader
	 */
	public static final class Default
	{
		/**
		 * Looks the loader up through the database persistence manager on each call.
		 */
		public static RecipientListDbLoader getInstance() throws PersistenceException
		{
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			// Cast assumes the registered loader implements this interface.
			return (RecipientListDbLoader)pm.getLoader(TYPE);
		}
	}

	/**
	 * Loads a {@link RecipientList} with the specified id from the database.
	 *
	 * @param id List's id.
   * @param con optional external database connection
	 * @return null if the {@link RecipientList} can't be found, or the {@link RecipientList} with the requested id
	 * @throws KeyNotFoundException	id doesn't map to a persisted object.
	 * @throws PersistenceException	problem loading the object.
        */
	public RecipientList loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads all {@link RecipientList}s from the database associated with the listDefinitionId provided.
	 *
	 * @param listDefId Id of the list definition to load lists assciated with.
   * @param con optional external database connection
	 * @return  {@link EmptyResults} if none exists or List of {@link RecipientList} instances.
	 * @throws KeyNotFoundException	id doesn't map to a persisted object.
	 * @throws PersistenceException	problem loading the object.
        */
	public List<RecipientList> loadByListDefinitionId(Id listDefId, Connection con) throws KeyNotFoundException, PersistenceException;

}
