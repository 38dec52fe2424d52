/*
 * Declares saving and deleting StaffInfo records, each with and without a caller-supplied
 * Connection, plus a Default class that fetches the registered implementation from the database
 * persistence manager.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes StaffInfo objects in the database.
 */
public abstract interface StaffInfoDbPersister extends Persister
{
  /**
   * Lookup key; Default.getInstance passes the same string.
   */
  public static final String TYPE = "StaffInfoDbPersister";

  /**
   * Save can fail validation, so ValidationException is declared alongside PersistenceException.
   */
  public abstract void persist(StaffInfo staffInfo)
    throws ValidationException, PersistenceException;

  public abstract void persist(StaffInfo staffInfo, Connection con)
    throws ValidationException, PersistenceException;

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
    public static StaffInfoDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (StaffInfoDbPersister)pm.getPersister("StaffInfoDbPersister");
    }
  }
}
