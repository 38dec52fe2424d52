/*
 * Reads rubric rows from the database, either one row by its id or every row of one rubric,
 * through queries built on the shared mapping from RubricRowMappingFactory. Each one-argument
 * method forwards to its Connection overload with null, so each query is built in one place only.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricRowDbLoader;

import java.sql.Connection;
import java.util.List;

public class RubricRowDbLoaderImpl extends NewBaseDbLoader<RubricRow> implements RubricRowDbLoader
{
  /**
   * @see blackboard.persist.rubric.RubricRowDbLoader#loadById(Id, Connection)
   */
  public RubricRow loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricRowMappingFactory.getMap());
    // Filters on the mapping's id field, so the result is whatever loadObject returns for that
    // match.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }
  

  /**
   * @see blackboard.persist.rubric.RubricRowDbLoader#loadById(Id)
   */
  public RubricRow loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }


  /**
   * @see blackboard.persist.rubric.RubricRowDbLoader#loadAllByRubricId(Id, Connection)
   */
  public List<RubricRow> loadAllByRubricId(Id rubricId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricRowMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    // Sorting on position makes the list order follow the stored position values, not the order
    // the database happens to return.
    query.addOrderBy("position", true);
    return super.loadList(query, con);
  }
  

  /**
   * @see blackboard.persist.rubric.RubricRowDbLoader#loadAllByRubricId(Id)
   */
  public List<RubricRow> loadAllByRubricId(Id rubricId) throws PersistenceException
  {
    // Same as the overload above, with no caller-supplied connection.
    return loadAllByRubricId(rubricId, null);
  }
}
