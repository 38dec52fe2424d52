package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * To obtain an instance: <blockquote>
 * 
 * <pre>
 *     AdminSystemRegistryEntryDbPersister persister = AdminSystemRegistryEntryDbPersister.Default.getInstance();
 * </pre>
 * 
 * </blockquote>
 */
public interface AdminSystemRegistryEntryDbPersister extends blackboard.persist.Persister
{
  // The type of this persister.
  public static final String TYPE = "AdminSystemRegistryEntryDbPersister";

  /**
   * Creates or modifies a registry item.
   */
  public void persist(AdminSystemRegistryEntry obj) throws ValidationException, PersistenceException;

  /**
   * Creates or modifies a registry item.
   */
  public void persist(AdminSystemRegistryEntry obj, Connection c) throws ValidationException, PersistenceException;

  /**
   * Deletes a registry entry by id.
   * 
   * @param id Id of registry entry.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a registry entry by id.
   * 
   * @param id Id of registry entry.
   */
  public void deleteById(Id id, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a registry entry by key.
   * 
   * @param key Unique name of registry entry.
   */
  public void deleteByKey(String key) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a registry entry by key.
   * 
   * @param key Unique name of registry entry.
   */
  public void deleteByKey(String key, Connection c) throws KeyNotFoundException, PersistenceException;

  // For convenience.
  public static final class Default
  {
    /**
     * Each call asks the database persistence manager for the persister again; this class keeps no
     * instance of its own.
     */
    public static AdminSystemRegistryEntryDbPersister getInstance() throws PersistenceException
    {
      // The persister must come from the same db persistence manager as the loader so writes and
      // reads go through one persistence layer.
      BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();

      // The cast holds only if the object registered under TYPE implements this interface;
      // otherwise a ClassCastException is thrown here.
      return (AdminSystemRegistryEntryDbPersister) pm.getPersister(TYPE);
    }
  }

}
