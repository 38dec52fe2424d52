/*
 * Declares writes and deletions of EntityContentFile records: save one record, delete one by its
 * id, or delete by entity id, each with and without a caller-supplied Connection. The nested
 * Default class fetches the registered implementation from the database persistence manager.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes EntityContentFile objects in the database.
 */
public abstract interface EntityContentFileDbPersister extends Persister
{
  /**
   * Lookup key; must match the string Default.getInstance passes.
   */
  public static final String TYPE = "EntityContentFileDbPersister";

  public abstract void persist(EntityContentFile target)
    throws ValidationException, PersistenceException;

  public abstract void persist(EntityContentFile target, Connection con)
    throws ValidationException, PersistenceException;

  /**
   * Keys the delete on the entity id rather than the record's own id; both delete forms declare
   * KeyNotFoundException.
   */
  public abstract void deleteByEntityId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteByEntityId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    /**
     * Looks the persister up on every call; the cast fails with ClassCastException if another type
     * is registered under this key.
     */
    public static EntityContentFileDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (EntityContentFileDbPersister)pm.getPersister("EntityContentFileDbPersister");
    }
  }
}

