/*
 * Declares the database persister contract for rubric cells: saving a cell, deleting one cell by
 * id, or deleting every cell under a given row id or column id. Each operation has a twin that
 * also takes a JDBC Connection supplied by the caller. Implementations are obtained through
 * Default.getInstance.
 */
package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCell;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface RubricCellDbPersister extends Persister
{
  /**
   * Key that Default.getInstance passes to the database persistence manager to find the
   * implementation.
   */
  String TYPE = "RubricCellDbPersister";

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

  void deleteAllByRowId(Id rowId) throws KeyNotFoundException, PersistenceException;

  void deleteAllByRowId(Id rowId, Connection conn) throws KeyNotFoundException, PersistenceException;

  void deleteAllByColumnId(Id columnId) throws KeyNotFoundException, PersistenceException;

  void deleteAllByColumnId(Id columnId, Connection conn) throws KeyNotFoundException, PersistenceException;

  void persist(RubricCell rubricCell) throws ValidationException, PersistenceException;
  
  void persist(RubricCell rubricCell, Connection conn)throws ValidationException,PersistenceException;

  final static class Default
  {
    public static RubricCellDbPersister getInstance() throws PersistenceException
    {
      // The cast throws ClassCastException if the object registered under TYPE does not implement
      // this interface.
      return (RubricCellDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(RubricCellDbPersister.TYPE);
    }
  }
}
