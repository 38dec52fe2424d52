package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * To obtain an instance: <blockquote>
 * <pre>
 *     SystemRegistryEntryDbPersister persister = SystemRegistryEntryDbPersister.Default.getInstance();
 * </pre>
 * </blockquote>
 */
public interface SystemRegistryEntryDbPersister extends blackboard.persist.Persister
{
  // The type of this persister.
  public static final String TYPE = "SystemRegistryEntryDbPersister";

  /**
   * Creates or modifies a registry item.
   */
  public void persist(SystemRegistryEntry obj)  throws ValidationException, PersistenceException;

  /**
   * Creates or modifies a registry item.
   */
  public void persist(SystemRegistryEntry obj, Connection c)  throws ValidationException, PersistenceException;

  /**
   * Deletes a registry entry by id.
   * @param id Id of registry entry.
   */
  public void deleteById(Id id)  throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a registry entry by id.
   * @param id Id of registry entry.
   */
  public void deleteById(Id id, Connection c)  throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a registry entry by key.
   * @param key Unique name of registry entry.
   */
  public void deleteByKey(String key)  throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a registry entry by key.
   * @param key Unique name of registry entry.
   */
  public void deleteByKey(String key, Connection c)  throws KeyNotFoundException, PersistenceException;


  // For convenience.
  public static final class Default
  {
    /**
     * Each call asks the database persistence manager for the persister again; no instance is kept
     * in this class.
     */
    public static SystemRegistryEntryDbPersister getInstance()
      throws PersistenceException
    {
      // Uses the same db persistence manager as the matching loader so reads and writes share one
      // persistence layer.
      blackboard.persist.BbPersistenceManager pm =
              blackboard.platform.persistence.PersistenceServiceFactory.getInstance().getDbPersistenceManager();

      // The cast holds only if the object registered under TYPE implements this interface;
      // otherwise ClassCastException is thrown here.
      return (SystemRegistryEntryDbPersister) pm.getPersister(TYPE);
    }

  }


}
