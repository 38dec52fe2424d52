/*
 * Declares the read contract for rubric evaluations. An evaluation can be looked up by its own id
 * or by the combination of rubric link, reviewer and respondent, and lists can be loaded by link,
 * by reviewer or by respondent. Each lookup comes in a form without a Connection and a form that
 * takes an open JDBC Connection.
 */
package blackboard.persist.rubric;

import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface RubricEvaluationDbLoader extends Loader {
  public static final String TYPE = "RubricEvaluationDbLoader";
  /**
   * Shared factory built from this interface and the TYPE key. Callers go through Default instead
   * of naming an implementation class, so TYPE must keep matching the key the factory is created
   * with.
   */
  public static final DbLoaderFactory<RubricEvaluationDbLoader> Default = DbLoaderFactory.newInstance(RubricEvaluationDbLoader.class, TYPE);  
  
  RubricEvaluation loadById(Id rubricEvaluationId) throws KeyNotFoundException, PersistenceException;
  
  RubricEvaluation loadById(Id rubricEvaluationId, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a single evaluation rather than a list, so this lookup needs all three ids: the rubric
   * link, the reviewer and the respondent.
   */
  RubricEvaluation loadByRubricLinkIdReviewerIdAndRespondentId(Id rubricLinkId, Id reviewerId, Id respondentId) throws KeyNotFoundException, PersistenceException;
  
  RubricEvaluation loadByRubricLinkIdReviewerIdAndRespondentId(Id rubricLinkId, Id reviewerId, Id respondentId, Connection connection) 
    throws KeyNotFoundException, PersistenceException;
  
  List<RubricEvaluation> loadByRubricLinkId(Id rubricLinkId) throws KeyNotFoundException, PersistenceException;

  List<RubricEvaluation> loadByRubricLinkId(Id rubricLinkId, Connection connection) throws KeyNotFoundException, PersistenceException;

  List<RubricEvaluation> loadAllByReviewerId(Id reviewerId) throws KeyNotFoundException, PersistenceException;

  List<RubricEvaluation> loadAllByReviewerId(Id reviewerId, Connection connection) throws KeyNotFoundException, PersistenceException;

  List<RubricEvaluation> loadAllByRespondentId(Id respondentId) throws KeyNotFoundException, PersistenceException;

  List<RubricEvaluation> loadAllByRespondentId(Id respondentId, Connection connection) throws KeyNotFoundException, PersistenceException;

}
