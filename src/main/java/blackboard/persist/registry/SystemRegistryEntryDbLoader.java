package blackboard.persist.registry;

import blackboard.data.registry.Registry;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * To obtain an instance: <blockquote>
 * <pre>
 *     SystemRegistryEntryDbLoader loader = SystemRegistryEntryDbLoader.Default.getInstance();
 * </pre>
 * </blockquote>
 */
public interface SystemRegistryEntryDbLoader extends blackboard.persist.CachingLoader
{
  // The type of this loader.
  public static final String TYPE = "SystemRegistryEntryDbLoader";

  /**
   * Loads a registry entry by id.
   * @param id Id of registry entry.
   */
  public SystemRegistryEntry loadById(Id id)  throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a registry entry by id.
   * @param id Id of registry entry.
   */
  public SystemRegistryEntry loadById(Id id, Connection c)  throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a registry entry by key.
   * @param key Unique name of registry entry.
   */
  public SystemRegistryEntry loadByKey(String key)  throws KeyNotFoundException, PersistenceException;

  /**
   * Loads a registry entry by key.
   * @param key Unique name of registry entry.
   */
  public SystemRegistryEntry loadByKey(String key, Connection c)  throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the entry of the key from the database, not from the cached registry.
   */
  public SystemRegistryEntry loadByKeyFromDb(String key, Connection c)  throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the entire system registry.
   */
  public Registry loadRegistry()  throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the entire system registry.
   */
  public Registry loadRegistry(Connection c)  throws KeyNotFoundException, PersistenceException;


  // For convenience.
  public static final class Default
  {
    /**
     * Each call asks the database persistence manager for the loader again; this class holds no
     * instance, so the manager decides whether the same object is returned.
     */
    public static SystemRegistryEntryDbLoader getInstance()
      throws PersistenceException
    {
      // The db persistence manager is used, so reads go through the database persistence layer.
      blackboard.persist.BbPersistenceManager pm =
              blackboard.platform.persistence.PersistenceServiceFactory.getInstance().getDbPersistenceManager();

      // The cast relies on the manager registering an implementation of this interface under TYPE;
      // a mismatch throws ClassCastException here rather than PersistenceException.
      return (SystemRegistryEntryDbLoader) pm.getLoader(TYPE);
    }

  }


}
