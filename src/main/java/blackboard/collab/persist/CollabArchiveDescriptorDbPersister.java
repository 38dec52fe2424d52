/*
 * Declares the database writes for session archive descriptors: saving one descriptor, deleting
 * one by its id, and deleting all of a session's descriptors at once. Each operation has an
 * overload that also takes a caller-supplied Connection. Implementations are reached through
 * Default.getInstance, which asks the database persistence manager for the persister registered
 * under TYPE.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for the archive descriptors of collaboration sessions.
 */
public interface CollabArchiveDescriptorDbPersister
    extends Persister
{

  /**
   * Key used to look this persister up from the persistence manager.
   */
  public static final String TYPE = "CollabArchiveDescriptorDbPersister";

  /**
   * May throw ValidationException in addition to PersistenceException.
   */
  public void persist(CollabArchiveDescriptor target)
      throws ValidationException, PersistenceException;

  public void persist(CollabArchiveDescriptor target, Connection con)
      throws ValidationException, PersistenceException;

  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * The id here is a session id, not a descriptor id.
   */
  public void deleteBySessionId(Id id)
      throws KeyNotFoundException, PersistenceException;

  public void deleteBySessionId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Looks the persister up on every call and casts it; a mismatched registration under TYPE
     * fails with ClassCastException.
     */
    public static CollabArchiveDescriptorDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabArchiveDescriptorDbPersister) pm.getPersister(TYPE);
    }
  }
}
