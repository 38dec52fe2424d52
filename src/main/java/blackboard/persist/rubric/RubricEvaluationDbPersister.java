/*
 * Declares the database persister contract for rubric evaluations: save one, delete one by id, and
 * change the editable or published flag of one evaluation by id. Each operation has a twin that
 * takes a JDBC Connection supplied by the caller. Default.getInstance casts the persister
 * registered under TYPE.
 */
package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface RubricEvaluationDbPersister extends Persister
{
  public static final String TYPE = "RubricEvaluationDbPersister";
  
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  void persist(RubricEvaluation rubricEvaluation) throws ValidationException, PersistenceException;
  
  void persist(RubricEvaluation rubricEvaluation, Connection conn) throws ValidationException, PersistenceException;
  
  /**
   * Updates only the editable flag of one evaluation; RubricEvaluationEditableUpdateQuery sets the
   * same column for every evaluation linked to a rubric.
   */
  void updateEditable(Id id, boolean editable) throws KeyNotFoundException, PersistenceException;
  
  void updateEditable(Id id, boolean editable, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Single-field update of the published flag, so the caller does not need to re-persist the whole
   * evaluation.
   */
  void updatePublished(Id id, boolean published) throws KeyNotFoundException, PersistenceException;
  
  void updatePublished(Id id, boolean published, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  final static class Default
  {
    public static RubricEvaluationDbPersister getInstance() throws PersistenceException
    {
      return (RubricEvaluationDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(RubricEvaluationDbPersister.TYPE);
    }
  }
}
