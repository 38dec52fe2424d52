package blackboard.persist.registry;

import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * To obtain an instance: <blockquote>
 * 
 * <pre>
 *     AdminSystemRegistryEntryDbLoader loader = AdminSystemRegistryEntryDbLoader.Default.getInstance();
 * </pre>
 * 
 * </blockquote>
 */
public interface AdminSystemRegistryEntryDbLoader extends blackboard.persist.CachingLoader
{
  // The type of this loader.
  public static final String TYPE = "AdminSystemRegistryEntryDbLoader";

  /**
   * Loads a registry entry by id.
   * 
   * @param id Id of registry entry.
   */
  public AdminSystemRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a registry entry by id.
   * 
   * @param id Id of registry entry.
   */
  public AdminSystemRegistryEntry loadById(Id id, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a registry entry by key.
   * 
   * @param key Unique name of registry entry.
   */
  public AdminSystemRegistryEntry loadByKey(String key) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a registry entry by key.
   * 
   * @param key Unique name of registry entry.
   */
  public AdminSystemRegistryEntry loadByKey(String key, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the entire system registry.
   */
  public Registry loadRegistry() throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the entire system registry.
   */
  public Registry loadRegistry(Connection c) throws KeyNotFoundException, PersistenceException;

  // For convenience.
  public static final class Default
  {
    /**
     * Each call asks the database persistence manager for the loader again; nothing is held in
     * this class, so the manager decides whether the same object comes back.
     */
    public static AdminSystemRegistryEntryDbLoader getInstance() throws PersistenceException
    {
      // The db persistence manager is used, so the loader returned reads through the database
      // persistence layer rather than any other manager.
      BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();

      // The cast relies on the manager registering an implementation of this interface under TYPE;
      // a mismatch fails here with ClassCastException, not PersistenceException.
      return (AdminSystemRegistryEntryDbLoader) pm.getLoader(TYPE);
    }
  }

}
