package blackboard.platform.attributelist.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.attributelist.PermanentColumnDefinition;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface PermanentColumnDefinitionDbPersister extends Persister
{

  /**
   * This key selects the persister from the persistence manager, so it must match the name under
   * which the implementation is registered.
   */
  public final static String TYPE = "PermanentColumnDefinitionDbPersister";

  /**
   * The basic, straight up, saving method for permanent list column defs - which
   * we all know and love
   * 
   * @param permanentColumnDef
   *          the column to persist
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(PermanentColumnDefinition permanentColumnDef) throws ValidationException, PersistenceException;

  /**
   * The basic, straight up, saving method for permanent list column defs - which
   * we all know and love
   * 
   * @param permanentColumnDef
   *          the column to persist
   * @param c
   *          the connection to use (or null if none available)
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(PermanentColumnDefinition permanentColumnDef, Connection c) throws ValidationException,
      PersistenceException;

  /**
   * Delete a permanent list column definition by its ID (which, again, we all
   * know and love)
   * 
   * @param columnDefId
   *          the ID of the column to delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id columnDefId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a permanent list column definition by its ID (which, again, we all
   * know and love) - in the given connection.
   * 
   * @param columnDefId
   *          the ID of the column to delete
   * @param c
   *          the connection to use (or null if none)
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id columnDefId, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Syntactic sugar
   */
  public final static class Default
  {

    public static PermanentColumnDefinitionDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the persister registered under TYPE implements this interface; if it
      // doesn't, a ClassCastException is thrown here.
      return (PermanentColumnDefinitionDbPersister) pm.getPersister(TYPE);
    }
  }
}
