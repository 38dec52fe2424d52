/*
 * Loads RubricCellEvaluation records with SimpleSelectQuery over the
 * RubricCellEvaluationMappingFactory mapping. It fetches either one record by id via loadObject,
 * or all records belonging to one rubric evaluation via loadList. The Connection-less overloads
 * pass null as the connection to the versions that build the queries.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricCellEvaluationDbLoader;

import java.sql.Connection;
import java.util.List;

public class RubricCellEvaluationDbLoaderImpl
    extends NewBaseDbLoader<RubricCellEvaluation> implements RubricCellEvaluationDbLoader
{
  @Override
  public RubricCellEvaluation loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public RubricCellEvaluation loadById(Id id, Connection connection) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricCellEvaluationMappingFactory.getMap());
    query.addWhere("id", id);
    return super.loadObject(query, connection);
  }

  @Override
  public List<RubricCellEvaluation> loadAllByRubricEvalId(Id rubricEvalId) throws PersistenceException
  {
    return loadAllByRubricEvalId(rubricEvalId, null);
  }

  @Override
  public List<RubricCellEvaluation> loadAllByRubricEvalId(Id rubricEvalId, Connection connection)
      throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricCellEvaluationMappingFactory.getMap());
    // Matches on rubricEvaluationId, so the list holds every cell evaluation recorded under that
    // rubric evaluation, in no order set here.
    query.addWhere("rubricEvaluationId", rubricEvalId);
    return super.loadList(query, connection);
  }
}
