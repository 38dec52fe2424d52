/*
 * Loads RubricColumn records with SimpleSelectQuery over the RubricColumnMappingFactory mapping,
 * fetching either one column by id or all columns of a rubric. Overloads without a Connection
 * forward null to the versions that build the queries.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricColumn;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricColumnDbLoader;

import java.sql.Connection;
import java.util.List;

public class RubricColumnDbLoaderImpl
    extends NewBaseDbLoader<RubricColumn> implements RubricColumnDbLoader
{
  @Override
  public RubricColumn loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public RubricColumn loadById(Id id, Connection connection) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricColumnMappingFactory.getMap());
    // Filters on the id column, and loadObject turns the match into a single RubricColumn.
    query.addWhere("id", id);
    return super.loadObject(query, connection);
  }

  @Override
  public List<RubricColumn> loadAllByRubricId(Id rubricId) throws PersistenceException
  {
    return loadAllByRubricId(rubricId, null);
  }

  @Override
  public List<RubricColumn> loadAllByRubricId(Id rubricId, Connection connection)
      throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricColumnMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    // Sorting on position gives callers the columns in their stored sequence, unlike the cell and
    // cell-evaluation list loads, which add no ordering.
    query.addOrderBy("position", true);
    return super.loadList(query, connection);
  }
}
