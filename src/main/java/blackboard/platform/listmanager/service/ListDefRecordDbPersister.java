package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.service.impl.ListDefRecord;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Persister for {@link ListDefRecord} objects
 *
 */
public interface ListDefRecordDbPersister
{
	/**
	 * Registry key for the list definition record persister.
	 */
	final String TYPE = "ListDefRecordDbPersister";

	/**
	 * Utility for getting an instance of ListDefRecordDbPersister
	 */
	public static final class Default
	{
		/**
		 * Looks the persister up on each call; it throws PersistenceException if the persistence
		 * manager cannot supply it.
		 */
		public static ListDefRecordDbPersister getInstance() throws PersistenceException
		{
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			// Cast fails with a ClassCastException if a different type is registered under TYPE.
			return (ListDefRecordDbPersister)pm.getPersister(TYPE);
		}
	}

	/**
	 * Persists the <code>ListDefRecord</code>  entity. Sets the ID of the <code>ListDefRecord</code> 
	 * if it is not already set.Use this method to update the namea and decription of the 
	 * <code>ListDefRecord</code> across the system.
	 *
	 * @param jc			<code>ListDefRecord</code> to persist
	 * @param con			optional external database connection
	 * @throws ValidationException	<code>ListDefRecord</code> failed validation
	 * @throws PersistenceException	problem persisting the <code>ListDefRecord</code>
	 */
	public void persist(ListDefRecord jc, Connection con)
			throws ValidationException, PersistenceException;

	/**
	 * Loads the listDefinition and cleans up all workcontext, criterion and criterion values associated with it
	 * @param listDefId id of the list definition
	 * @param con optional external database connection
	 */
	public void deleteById(Id listDefId, Connection con)
		throws PersistenceException;
	
	/**
   * Add Mapping between the Materialized List Id and the workcontextIds
   * @param materializedListId Id of a Materialized List to add work context mapping
   * @param workContextIds {@link Id}'s of a workcontexts to be mapped
   * @param c A database connection
   * @throws PersistenceException if problem occurred accessing the persistent storage.
   */
  public void addWorkContextMapping(Id materializedListId, List<Id> workContextIds, Connection c)
    throws ValidationException, PersistenceException;

  /**
   * Remove mapping  between the Materialized List Id and the workContextIds
   * @param materializedListId Id of a Materialized List to add work context mapping
   * @param workContextIds {@link Id}'s of a workcontexts to be removed
   * @param c A database connection
   * @throws PersistenceException if problem occurred accessing the persistent storage.
   */
  public void removeWorkContextMapping(Id materializedListId, List<Id> workContextIds, Connection c)
    throws ValidationException, PersistenceException;

}
