package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Writes and deletes registry entries. persist both creates and updates, so callers need not check
 * for an existing entry first. Deletion is by Id or by key and application id, and reports a
 * missing target with KeyNotFoundException. The overloads taking a Connection run inside the
 * caller's transaction and leave commit, rollback and closing to the caller. Get instances through
 * Default.
 */
public interface ApplicationRegistryEntryDbPersister extends Persister
{
  /**
   * Creates or updates a registry entry
   * 
   * @param entry
   *          {@link ApplicationRegistryEntry} object containing data for the entry
   */
  void persist(ApplicationRegistryEntry entry) throws ValidationException, PersistenceException;

  /**
   * This is an alternative form of the function which allows the callers to use an already existing database
   * connection. Note that there is no transaction handling around the functions that have a connection parameter, if
   * you are calling the connection parameter versions, you will have to handle the transactions and control the life
   * cycle of the connection object. This should only be used if you are already making multiple db calls and want to
   * reuse the connection for those other calls, or need to use a transaction, else you will get less error handling
   * around those calls.
   * 
   * @see persist
   * @param connection
   *          With this version of the function, you provide the connection, however, there is no transactional support
   *          with this function.
   */
  void persist(ApplicationRegistryEntry entry, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes a registry entry by ID
   * 
   * @param id
   *          the ID
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * This is an alternative form of the function which allows the callers to use an already existing database
   * connection. Note that there is no transaction handling around the functions that have a connection parameter, if
   * you are calling the connection parameter versions, you will have to handle the transactions and control the life
   * cycle of the connection object. This should only be used if you are already making multiple db calls and want to
   * reuse the connection for those other calls, or need to use a transaction, else you will get less error handling
   * around those calls.
   * 
   * @see deleteById
   * @param connection
   *          With this version of the function, you provide the connection, however, there is no transactional support
   *          with this function.
   */
  void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a registry entry by key and application.
   * 
   * @param key
   *          the key
   * @param application
   *          the application id
   */
  void deleteByKeyAndApplication(String key, String application) throws KeyNotFoundException, PersistenceException;

  /**
   * This is an alternative form of the function which allows the callers to use an already existing database
   * connection. Note that there is no transaction handling around the functions that have a connection parameter, if
   * you are calling the connection parameter versions, you will have to handle the transactions and control the life
   * cycle of the connection object. This should only be used if you are already making multiple db calls and want to
   * reuse the connection for those other calls, or need to use a transaction, else you will get less error handling
   * around those calls.
   * 
   * @see deleteByKeyAndApplication
   * @param connection
   *          With this version of the function, you provide the connection, however, there is no transactional support
   *          with this function.
   */
  void deleteByKeyAndApplication(String key, String application, Connection connection) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Passed to the factory as the lookup name for the implementation. Changing it changes what
   * Default resolves.
   */
  public static final String TYPE = "ApplicationRegistryEntryDbPersister";

  /**
   * Shared factory for this persister type. Callers ask it for the persister rather than
   * constructing one.
   */
  public static final DbPersisterFactory<ApplicationRegistryEntryDbPersister> Default = DbPersisterFactory
      .newInstance(ApplicationRegistryEntryDbPersister.class, TYPE);
}
