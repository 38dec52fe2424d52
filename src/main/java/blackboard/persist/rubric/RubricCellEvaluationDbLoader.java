/*
 * Declares the database loader contract for rubric cell evaluations: load one by its id, or load
 * all of them tied to a rubric evaluation id. Each method has an overload taking a caller-supplied
 * JDBC Connection. Default.getInstance asks the database persistence manager for the loader
 * registered under TYPE.
 */
package blackboard.persist.rubric;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface RubricCellEvaluationDbLoader extends Loader
{
  public static final String TYPE = "RubricCellEvaluationDbLoader";
  
  RubricCellEvaluation loadById(Id id) throws KeyNotFoundException, PersistenceException;
  
  RubricCellEvaluation loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns the matches as a List because one rubric evaluation id can select several cell
   * evaluations.
   */
  List<RubricCellEvaluation> loadAllByRubricEvalId(Id rubricEvalId) throws KeyNotFoundException, PersistenceException;
  
  List<RubricCellEvaluation> loadAllByRubricEvalId(Id rubricEvalId, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  final static class Default
  {
    public static RubricCellEvaluationDbLoader getInstance() throws PersistenceException
    {
      return (RubricCellEvaluationDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(RubricCellEvaluationDbLoader.TYPE);
    }
  }
}
