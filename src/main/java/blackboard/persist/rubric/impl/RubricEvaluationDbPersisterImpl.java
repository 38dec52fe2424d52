/*
 * Writes rubric evaluation records: it deletes one by id, saves a whole object, and sets the
 * editable or published flag of one record. Each operation has a form without a Connection that
 * calls the Connection form with null. The Connection form builds a query or persist call on the
 * mapping from RubricEvaluationMappingFactory and hands it to the inherited runQuery or doPersist.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricEvaluationDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;

public class RubricEvaluationDbPersisterImpl extends NewBaseDbPersister<RubricEvaluation> implements RubricEvaluationDbPersister
{
  public RubricEvaluationDbPersisterImpl()
  {
    super(false);
  }

  /**
   * Convenience form for callers with no connection of their own; it passes null as the
   * connection.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The query targets the row whose "id" column equals the given id.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricEvaluationMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }

  public void persist(RubricEvaluation rubricEval) throws ValidationException, PersistenceException
  {
    persist(rubricEval, null);
  }

  public void persist(RubricEvaluation rubricEval, Connection con) throws ValidationException, PersistenceException
  {
    // Hands the whole object to the inherited doPersist, using the same mapping that the delete
    // and update queries use.
    super.doPersist(RubricEvaluationMappingFactory.getMap(), rubricEval, con);
  }

  public void updateEditable(Id rubricEvaluationId, boolean isEditable) throws KeyNotFoundException, PersistenceException
  {
    updateEditable(rubricEvaluationId, isEditable, null);
  }

  public void updateEditable(Id rubricEvaluationId, boolean isEditable, Connection con) throws KeyNotFoundException, PersistenceException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(RubricEvaluationMappingFactory.getMap());
    // Only the editable column is set, and the criteria below limit the update to the row with
    // this id, so other rows keep their flag.
    query.set("editable", isEditable);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", rubricEvaluationId));
    super.runQuery(query, con);
  }

  public void updatePublished(Id rubricEvaluationId, boolean isPublished) throws KeyNotFoundException, PersistenceException
  {
    updatePublished(rubricEvaluationId, isPublished, null);
  }

  public void updatePublished(Id rubricEvaluationId, boolean isPublished, Connection con) throws KeyNotFoundException, PersistenceException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(RubricEvaluationMappingFactory.getMap());
    // Same pattern as updateEditable: only the published column changes, and only on the row whose
    // id matches.
    query.set("published", isPublished);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", rubricEvaluationId));
    super.runQuery(query, con);
  }
}
