package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Interface that describes methods to persist a {@link Recipient}. Recipient can be either a user or aggregation group.
 *
 */
public interface RecipientDbPersister extends Persister
{
  /**
   * Registry key for the recipient persister.
   */
  final String TYPE = "RecipientDbPersister";

  /**
   * Utility for getting an instance of RecipientDbPersister
   */
  public static final class Default
  {
    /**
     * Looks the persister up on each call.
     */
    public static RecipientDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast fails with a ClassCastException if a different type is registered under TYPE.
      return (RecipientDbPersister)pm.getPersister(TYPE);
    }
  }

	/**
	* Persists the {@link Recipient} entity.
	* If the  {@link Recipient} already exists in the database, this object will be updated.
	*
	* @param rec			the {@link Recipient} to persist
         * @param con optional external database connection
	* @throws ValidationException	{@link Recipient} failed validation
	* @throws PersistenceException	problem persisting the {@link Recipient}
	*/
	public void persist(Recipient rec, Connection con)
	throws ValidationException, PersistenceException;

  /**
   * Deletes a {@link Recipient} with the provided id. Handles group associations
   * @param id id of the recipient to delete
   * @param con optional external database connection
   */
  public void deleteById(Id id, Connection con) throws PersistenceException;
        
  /**
   * Deletes all {@link Recipient}s with the list id defined
   * 
   * @param lId id of the parent list
   * @param con optional external database connection
   */
  public void deleteByListId(Id lId, Connection con) throws PersistenceException;
}
