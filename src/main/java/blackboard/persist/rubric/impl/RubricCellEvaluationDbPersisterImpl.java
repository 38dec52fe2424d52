/*
 * Writes and removes RubricCellEvaluation records through the RubricCellEvaluationMappingFactory
 * mapping, running queries with runQuery and saves with doPersist from NewBaseDbPersister. Deletes
 * target either one evaluation by id or all cell evaluations under one rubric evaluation. Each
 * overload without a Connection forwards null to its Connection-taking counterpart.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricCellEvaluationDbPersister;

import java.sql.Connection;

public class RubricCellEvaluationDbPersisterImpl
    extends NewBaseDbPersister<RubricCellEvaluation> implements RubricCellEvaluationDbPersister
{
  public RubricCellEvaluationDbPersisterImpl()
  {
    // Passes false to the NewBaseDbPersister constructor, as the other rubric persisters do.
    super(false);
  }

  @Override
  public void deleteById(Id objectId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(objectId, null);
  }

  @Override
  public void deleteById(Id objectId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Deletes the cell evaluation whose id matches objectId.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricCellEvaluationMappingFactory.getMap(), "id", objectId);
    super.runQuery(query, connection);
  }

  @Override
  public void deleteByRubricEvalId(Id rubricEvalId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByRubricEvalId(rubricEvalId, null);
  }

  @Override
  public void deleteByRubricEvalId(Id rubricEvalId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Keyed on rubricEvaluationId rather than id, so the delete matches on the parent rubric
    // evaluation, mirroring loadAllByRubricEvalId in the loader.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricCellEvaluationMappingFactory.getMap(), "rubricEvaluationId",
        rubricEvalId);
    super.runQuery(query, connection);
  }

  @Override
  public void persist(RubricCellEvaluation obj) throws ValidationException, PersistenceException
  {
    persist(obj, null);
  }

  @Override
  public void persist(RubricCellEvaluation obj, Connection connection) throws ValidationException, PersistenceException
  {
    super.doPersist(RubricCellEvaluationMappingFactory.getMap(), obj, connection);
  }
}
