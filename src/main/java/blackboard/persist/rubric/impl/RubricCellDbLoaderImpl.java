/*
 * Reads RubricCell records through the mapping from RubricCellMappingFactory, selecting by cell
 * id, by row, by column or by owning rubric. The simple lookups filter on one mapped property with
 * SimpleSelectQuery. The by-rubric lookup instead joins cells to rows and rows to rubrics, because
 * a cell reaches its rubric only through its row. Each Connection-less overload forwards null as
 * the connection to its counterpart.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricCell;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricCellDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class RubricCellDbLoaderImpl
    extends NewBaseDbLoader<RubricCell> implements RubricCellDbLoader
{
  /**
   * Table aliases for the join in loadAllByRubricId: r for the rubric, w for the row and e for the
   * cell.
   */
  private static final String RUBRIC_ALIAS = "r";
  private static final String RUBRIC_ROW_ALIAS = "w";
  private static final String RUBRIC_CELL_ALIAS = "e";

  @Override
  public RubricCell loadById(Id id)
      throws PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public RubricCell loadById(Id id, Connection connection) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricCellMappingFactory.getMap());
    query.addWhere("id", id);
    return super.loadObject(query, connection);
  }

  @Override
  public List<RubricCell> loadAllByRubricId(Id rubricId) throws PersistenceException
  {
    return loadAllByRubricId(rubricId, null);
  }

  @Override
  public List<RubricCell> loadAllByRubricId(Id rubricId, Connection connection)
      throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(RubricCellMappingFactory.getMap(), RUBRIC_CELL_ALIAS);
    // Set so that loadList yields RubricCell objects even though three tables take part in the
    // query.
    query.setSingleObject(true);
    // Joins rows on row id = cell rubricRowId, then rubrics on rubric id = rubricId of the row
    // alias w, giving the chain cell to row to rubric.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, RubricRowMappingFactory.getMap(),
        RUBRIC_ROW_ALIAS, "id", "rubricRowId", false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, RubricMappingFactory.getMap(),
          RUBRIC_ALIAS, "id", RUBRIC_ROW_ALIAS, "rubricId", false);
    Criteria c = query.getCriteria();
    // Filters the joined result on rubricId equal to the requested rubric, so a cell is returned
    // when its row belongs to that rubric.
    c.add(c.createBuilder().equal("rubricId", rubricId));
    return super.loadList(query, connection);
  }

  @Override
  public List<RubricCell> loadAllByRubricRowId(Id rubricRowId, Connection connection)
      throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricCellMappingFactory.getMap());
    query.addWhere("rubricRowId", rubricRowId);
    return super.loadList(query, connection);
  }

  @Override
  public List<RubricCell> loadAllByRubricRowId(Id rubricRowId) throws PersistenceException
  {
    return loadAllByRubricRowId(rubricRowId, null);
  }

  @Override
  public List<RubricCell> loadAllByRubricColumnId(Id rubricColumnId, Connection connection)
      throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricCellMappingFactory.getMap());
    query.addWhere("rubricColumnId", rubricColumnId);
    return super.loadList(query, connection);
  }

  @Override
  public List<RubricCell> loadAllByRubricColumnId(Id rubricColumnId) throws PersistenceException
  {
    return loadAllByRubricColumnId(rubricColumnId, null);
  }
}
