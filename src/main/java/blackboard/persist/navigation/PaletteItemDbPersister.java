/*
 * Declares the write side for palette items: saving one, deleting one by id, and moving one to a
 * new position. Each operation comes in two forms, one taking a caller's JDBC Connection and one
 * without it. The nested Default class returns whatever implementation the database persistence
 * manager has registered under TYPE.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.PaletteItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes PaletteItem objects in the database.
 */
public abstract interface PaletteItemDbPersister extends Persister
{
  /**
   * Registration key. getInstance passes the same text as a literal rather than this constant, so
   * the two must be changed together.
   */
  public static final String TYPE = "PaletteItemDbPersister";

  public abstract void persist(PaletteItem target)
    throws ValidationException, PersistenceException;

  public abstract void persist(PaletteItem target, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Which values newPos may take, and what happens outside them, is decided by the implementation.
   */
  public abstract void repositionPaletteItem(Id piId, int newPos)
    throws KeyNotFoundException, PersistenceException;

  public abstract void repositionPaletteItem(Id piId, int newPos, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static PaletteItemDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the persister registered under this name is not a
      // PaletteItemDbPersister.
      return (PaletteItemDbPersister)pm.getPersister("PaletteItemDbPersister");
    }
  }
}

