/*
 * Declares the database persister contract for rubric cell evaluations: save one, delete one by
 * its own id, or delete by rubric evaluation id. Every method has a twin taking a caller-supplied
 * JDBC Connection. Default.getInstance casts whatever the database persistence manager has
 * registered under TYPE.
 */
package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface RubricCellEvaluationDbPersister extends Persister
{
  public static final String TYPE = "RubricCellEvaluationDbPersister";
  
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  /**
   * The parameter is named id as in deleteById, but going by the method name it holds a rubric
   * evaluation key rather than a cell evaluation key.
   */
  void deleteByRubricEvalId(Id id) throws KeyNotFoundException, PersistenceException;
  
  void deleteByRubricEvalId(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  void persist(RubricCellEvaluation rubricCellEvaluation) throws ValidationException, PersistenceException;
  
  void persist(RubricCellEvaluation rubricCellEvaluation, Connection conn) throws ValidationException, PersistenceException;
  
  final static class Default
  {
    public static RubricCellEvaluationDbPersister getInstance() throws PersistenceException
    {
      return (RubricCellEvaluationDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(RubricCellEvaluationDbPersister.TYPE);
    }
  }
}
