package blackboard.persist.registry;

import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Each lookup comes in two forms. The form without a Connection runs on its own. The form taking a
 * Connection leaves commit, rollback and closing to the caller, so several loads and writes can
 * share one transaction. loadByKey returns every entry for a key. loadByKeyAndApplication narrows
 * that to the single entry for one application id. Both report an absent key or entry with
 * KeyNotFoundException. Obtain instances through Default rather than by naming an implementation
 * class.
 */
public interface ApplicationRegistryEntryDbLoader extends Loader
{
  /**
   * Loads a registry entry by its ID.
   * 
   * @param id
   *          the Id
   * @return a {@link ApplicationRegistryEntry} object describing the entry corresponding to the provided ID
   */
  ApplicationRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * This is an alternative form of the function which allows the callers to use an already existing database
   * connection. Note that there is no transaction handling around the functions that have a connection parameter, if
   * you are calling the connection parameter versions, you will have to handle the transactions and control the life
   * cycle of the connection object. This should only be used if you are already making multiple db calls and want to
   * reuse the connection for those other calls, or need to use a transaction, else you will get less error handling
   * around those calls.
   * 
   * @see loadById
   * @param connection
   *          With this version of the function, you provide the connection, however, there is no transactional support
   *          with this function.
   * @return Instance
   * @throws KeyNotFoundException
   *           when the ID does not exist
   */
  ApplicationRegistryEntry loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the registry entries for a given key
   * 
   * @param key
   *          the String key of the entry
   * @return a List of Application Registry Entries matching the key
   * @throws KeyNotFoundException
   *           when the key does not exist
   * @throws PersistenceException
   *           when there is any persistence error fetching the entries
   */
  List<ApplicationRegistryEntry> loadByKey(String key) throws KeyNotFoundException, PersistenceException;

  /**
   * This is an alternative form of the function which allows the callers to use an already existing database
   * connection. Note that there is no transaction handling around the functions that have a connection parameter, if
   * you are calling the connection parameter versions, you will have to handle the transactions and control the life
   * cycle of the connection object. This should only be used if you are already making multiple db calls and want to
   * reuse the connection for those other calls, or need to use a transaction, else you will get less error handling
   * around those calls.
   * 
   * @see loadByKey
   * @param connection
   *          With this version of the function, you provide the connection, however, there is no transactional support
   *          with this function.
   * @return Instance
   * @throws KeyNotFoundException
   *           when the key does not exist
   */
  List<ApplicationRegistryEntry> loadByKey(String key, Connection connection) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Loads a registry entry for a given key and application
   * 
   * @param key
   *          the String key of the entry
   * @param application
   *          the String application id
   * @throws KeyNotFoundException
   *           when the entry does not exist
   * @throws PersistenceException
   *           when there is any persistence error fetching the entry
   */
  ApplicationRegistryEntry loadByKeyAndApplication(String key, String application) throws KeyNotFoundException,
      PersistenceException;

  /**
   * This is an alternative form of the function which allows the callers to use an already existing database
   * connection. Note that there is no transaction handling around the functions that have a connection parameter, if
   * you are calling the connection parameter versions, you will have to handle the transactions and control the life
   * cycle of the connection object. This should only be used if you are already making multiple db calls and want to
   * reuse the connection for those other calls, or need to use a transaction, else you will get less error handling
   * around those calls.
   * 
   * @see loadByKeyAndApplication
   * @param connection
   *          With this version of the function, you provide the connection, however, there is no transactional support
   *          with this function.
   * @return Instance
   * @throws KeyNotFoundException
   *           when the key does not exist
   */
  ApplicationRegistryEntry loadByKeyAndApplication(String key, String application, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Passed to the factory as the lookup name for the implementation. Renaming it changes which
   * implementation Default resolves.
   */
  public static final String TYPE = "ApplicationRegistryEntryDbLoader";

  /**
   * Shared factory for this loader type. Callers ask it for the loader instead of constructing
   * one, which keeps them independent of the implementing class.
   */
  public static final DbLoaderFactory<ApplicationRegistryEntryDbLoader> Default = DbLoaderFactory.newInstance(
      ApplicationRegistryEntryDbLoader.class, TYPE);

}
