package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Definition for loading {@link Recipient}s. Recipient can be either a user or aggregation group.
 *
*/
public interface RecipientDbLoader extends Loader
{
  /**
   * Registry key for the recipient loader.
   */
  final String TYPE = "RecipientDbLoader";

  /**
   * Utility for getting an instance of RecipientDbLoader
   */
  public static final class Default
  {
    /**
     * Looks the loader up through the database persistence manager on each call.
     */
    public static RecipientDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast assumes the registered loader implements this interface.
      return (RecipientDbLoader)pm.getLoader(TYPE);
    }
  }

  /**
   * Loads a {@link Recipient} with the specified id from the database.
   *
   * @param id Recipient's id.
   * @param con optional external database connection
   *
   * @return null if the {@link Recipient} can't be found, or the {@link Recipient} with the requested id
   * @throws KeyNotFoundException	id doesn't map to a persisted object.
   * @throws PersistenceException	problem loading the object.
        */
  public Recipient loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all {@link Recipient}s from the database and are associated with the currently selected list
   *
   * @param listId  id of the list to load assocaited {@link Recipient}s
   * @param con optional external database connection
   * @return  {@link EmptyResults} if no recipients associated for the list or List of {@link Recipient} instances.
   * @throws KeyNotFoundException	id doesn't map to a persisted object.
   * @throws PersistenceException	problem loading the object.
        */
  public List<Recipient> loadByListId(Id listId, Connection con) throws KeyNotFoundException, PersistenceException;

}
