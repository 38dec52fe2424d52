/*
 * Declares the write side for tabs: save, delete by id, and move a tab to a new position. Each is
 * offered with and without a caller-supplied JDBC Connection. Unlike the palette item persister,
 * no nested Default lookup class is declared.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes Tab objects in the database.
 */
public abstract interface TabDbPersister extends Persister
{
  public static final String TYPE = "TabDbPersister";

  public abstract void persist(Tab target)
    throws ValidationException, PersistenceException;

  public abstract void persist(Tab target, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Which values newPos may take is left to the implementation.
   */
  public abstract void repositionTab(Id tabId, int newPos)
    throws KeyNotFoundException, PersistenceException;

  public abstract void repositionTab(Id tabId, int newPos, Connection con)
    throws KeyNotFoundException, PersistenceException;
}

