package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.listmanager.ListDefinitionMemberCount;
import blackboard.platform.listmanager.service.impl.ListDefRecord;
import blackboard.platform.listmanager.service.impl.ListDefinitionSearch;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for {@link ListDefRecord} objects
 *
 */
public interface ListDefRecordDbLoader extends Loader
{
	/**
	 * Registry key for the list definition record loader.
	 */
	final String TYPE = "ListDefRecordDbLoader";

	/**
	 * Utility for getting an instance of ListDefRecordDbLoader
	 */
	public static final class Default
	{
		/**
		 * Looks the loader up through the database persistence manager on each call, so callers
		 * may hold the result or fetch it again.
		 */
		public static ListDefRecordDbLoader getInstance() throws PersistenceException
		{
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			// Cast assumes the registered loader implements this interface.
			return (ListDefRecordDbLoader)pm.getLoader(TYPE);
		}
	}

	/**
   * Loads a {@link ListDefRecord} with the specified id from the database.
   * 
   * @param id id of a list definition record to load.
   * @param con optional external database connection
   * @return null if the list def record can't be found, or the {@link ListDefRecord} with the requested id
   * @throws KeyNotFoundException	id doesn't map to a persisted object.
   * @throws PersistenceException	problem loading the object.
	 */
	ListDefRecord loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all list definition records.
   * @param con optional external database connection
   * @return EmptyResults if no lists defined or List of ListDefRecord objects.
   * @throws KeyNotFoundException	id doesn't map to a persisted object.
   * @throws PersistenceException	problem loading the object.
   */
	List<ListDefRecord> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads list definition records based on the provided search criterion 
	 * will return only those work context assocations that are specified 
	 * by the user if those work contexts are aggregates; if they are not aggregates
	 * then all work contexts are returned.
	 * To load just those records for which no work context is assigned just use a null
	 * work context - it will be ignored for all purposes.
	 * @param ldSearch Search criterion to load on.
	 * @param con optional external database connection
	 * @return {@link List} of {@link ListDefRecord} that can be empty if no lists are present.
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	List<ListDefRecord> loadBySearch(ListDefinitionSearch ldSearch, Connection con)
		throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Load all the work contexts associated with the list definition id - 
	 * will load respecting the rules put by the authorization service.
	 * @param listDefId the list def id for which to load all work context associations.
	 * @param con optional external database connection
	 * @return {@link WorkContextInfo} list, that can be empty. 
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	List<WorkContextInfo> loadAssociatedWorkContexts(Id listDefId, Connection con)
		throws KeyNotFoundException, PersistenceException;
	
	/**
	* Get number of recipients for the specified list definition Ids
	* @param ldIds
	* @param con optional external database connection
	* @return List of {@link ListDefinitionMemberCount} object
	* @throws PersistenceException
	*/
	List<ListDefinitionMemberCount> getNumberOfRecipients(List<PkId> ldIds, Connection con) throws PersistenceException;
}
