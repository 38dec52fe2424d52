/*
 * Declares the database persister contract for rubric columns: save a column, delete one by id, or
 * delete every column belonging to a rubric id. Each operation has a twin that takes a JDBC
 * Connection supplied by the caller. Default.getInstance looks the implementation up by TYPE in
 * the database persistence manager.
 */
package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricColumn;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface RubricColumnDbPersister extends Persister
{
  String TYPE = "RubricColumnDbPersister";

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Bulk counterpart of deleteById, keyed by the owning rubric rather than by the column itself.
   */
  void deleteAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

  void deleteAllByRubricId(Id rubricId, Connection conn) throws KeyNotFoundException, PersistenceException;

  void persist(RubricColumn rubricColumn) throws ValidationException, PersistenceException;
  
  void persist(RubricColumn rubricColumn, Connection conn) throws ValidationException, PersistenceException;

  final static class Default
  {
    public static RubricColumnDbPersister getInstance() throws PersistenceException
    {
      return (RubricColumnDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(RubricColumnDbPersister.TYPE);
    }
  }

}
