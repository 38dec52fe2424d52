/*
 * Declares the persistence contract for UserRegistryEntry objects: saving one entry, and deleting
 * entries either by Id or by a registry key together with a user Id. Each operation comes in two
 * forms, one taking a Connection from the caller and one without. The nested Default class gets
 * the registered implementation from the database persistence manager by name, so callers obtain
 * an instance without naming an implementing class.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persists UserRegistryEntry objects.
 */
public interface UserRegistryEntryDbPersister extends Persister {

  /**
   * Name under which the implementation is registered; it equals the literal string that
   * Default.getInstance looks up.
   */
  static final String TYPE = "UserRegistryEntryDbPersister";

  /**
   * Persists UserRegistryEntry objects.
   */
  public void persist(UserRegistryEntry target)
      throws ValidationException, PersistenceException;

  /**
   * Persists UserRegistryEntry objects.
   */
  public void persist(UserRegistryEntry target, Connection con)
      throws ValidationException, PersistenceException;

  /**
   * Deletes UserRegistryEntry objects.
   */
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes UserRegistryEntry objects.
   */
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletion is narrowed by both the registry key and the user Id, not by the key alone.
   */
  public void deleteByKeyAndUserId(String strKey, Id UserId)
      throws KeyNotFoundException, PersistenceException;

  public void deleteByKeyAndUserId(String strKey, Id UserId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Nested <code>Default</code> class to make the creation of a default
   * persister easier.
   */
  public final static class Default {

    /**
     * Returns whatever the database persistence manager has registered under that name, cast to
     * this interface; a registration of some other type would fail at the cast with
     * ClassCastException.
     */
    public static UserRegistryEntryDbPersister getInstance()
        throws PersistenceException {

      BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();

      return (UserRegistryEntryDbPersister) pm
          .getPersister("UserRegistryEntryDbPersister");
    }
  }

}
