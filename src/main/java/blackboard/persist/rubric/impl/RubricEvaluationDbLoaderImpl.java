/*
 * Reads RubricEvaluation records through NewBaseDbLoader. Each query method builds a fresh
 * SimpleSelectQuery over the RubricEvaluationMappingFactory map, adds where conditions on mapped
 * property names, and hands it to loadObject for a single result or loadList for a list. Each
 * overload without a Connection delegates with null, leaving the connection choice to the base
 * loader.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricEvaluationDbLoader;

import java.sql.Connection;
import java.util.List;

public class RubricEvaluationDbLoaderImpl extends NewBaseDbLoader<RubricEvaluation> implements RubricEvaluationDbLoader
{
  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadById(blackboard.persist.Id)
   */
  public RubricEvaluation loadById(Id id) throws PersistenceException
  {
    // Passing null lets the base loader supply the connection.
    return loadById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public RubricEvaluation loadById(Id id, Connection con)  throws PersistenceException
  {
    // A new query is built per call because addWhere adds its conditions to that query.
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    // "id" is a property name from the mapping, not a column name.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadAllByReviewerId(blackboard.persist.Id)
   */
  public List<RubricEvaluation> loadAllByReviewerId(Id reviewerId) throws PersistenceException
  {
    return loadAllByReviewerId(reviewerId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadAllByReviewerId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<RubricEvaluation> loadAllByReviewerId(Id reviewerId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    query.addWhere("reviewerUserId", reviewerId);
    // loadList returns every evaluation in which this user is the reviewer.
    return super.loadList(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadAllByRespondentId(blackboard.persist.Id)
   */
  public List<RubricEvaluation> loadAllByRespondentId(Id respondentId) throws PersistenceException
  {
    return loadAllByRespondentId(respondentId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadAllByRespondentId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<RubricEvaluation> loadAllByRespondentId(Id respondentId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    query.addWhere("respondentUserId", respondentId);
    // Same as the reviewer lookup, but matches on the respondent user instead.
    return super.loadList(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadByRubricLinkIdReviewerIdAndRespondentId(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  public RubricEvaluation loadByRubricLinkIdReviewerIdAndRespondentId(Id rubricLinkId, Id reviewerId, Id respondentId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    // The three conditions together select one reviewer-respondent pair on one rubric link, which
    // is why loadObject is used rather than loadList.
    query.addWhere("rubricLinkId", rubricLinkId);
    query.addWhere("reviewerUserId", reviewerId);
    query.addWhere("respondentUserId", respondentId);
    return super.loadObject(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadByRubricLinkIdReviewerIdAndRespondentId(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id)
   */
  public RubricEvaluation loadByRubricLinkIdReviewerIdAndRespondentId(Id rubricLinkId, Id reviewerId, Id respondentId) throws PersistenceException
  {
    return loadByRubricLinkIdReviewerIdAndRespondentId(rubricLinkId, reviewerId, respondentId, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadByRubricLinkId(blackboard.persist.Id)
   */
  public List<RubricEvaluation> loadByRubricLinkId(Id rubricLinkId) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection, like the other overloads.
    return loadByRubricLinkId(rubricLinkId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.rubric.RubricEvaluationDbLoader#loadByRubricLinkId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<RubricEvaluation> loadByRubricLinkId(Id rubricLinkId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricEvaluationMappingFactory.getMap());
    // Matches every evaluation attached to the link, whoever the reviewer or respondent is.
    query.addWhere("rubricLinkId", rubricLinkId);
    return super.loadList(query, con);
    
  }
}
