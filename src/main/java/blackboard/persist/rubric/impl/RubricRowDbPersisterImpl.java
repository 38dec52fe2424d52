/*
 * Deletes and saves rubric rows using the same RubricRowMappingFactory map as the loader. Rows can
 * be deleted one at a time by id or all together by their rubric id, and saving goes through the
 * base persister's doPersist. Every method without a Connection forwards to its overload with
 * null, so each operation is built once.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricRowDbPersister;

import java.sql.Connection;

public class RubricRowDbPersisterImpl extends NewBaseDbPersister<RubricRow> implements RubricRowDbPersister
{

  public RubricRowDbPersisterImpl()
  {
    super(false);
  }
  
  /**
   * @see blackboard.persist.rubric.RubricRowDbPersister#deleteById(Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  
  /**
   * @see blackboard.persist.rubric.RubricRowDbPersister#deleteById(Id, Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete is keyed on the mapping's id field, which picks out one row by its own id.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricRowMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }

  
  /**
   * @see blackboard.persist.rubric.RubricRowDbPersister#deleteAllByRubricId(Id)
   */
  public void deleteAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException
  {
    deleteAllByRubricId(rubricId, null);
  }

  
  /**
   * @see blackboard.persist.rubric.RubricRowDbPersister#deleteAllByRubricId(Id, Connection)
   */
  public void deleteAllByRubricId(Id rubricId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Reuses DeleteByIdQuery but keys it on rubricId, so one call removes every row of the rubric
    // rather than a single row.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricRowMappingFactory.getMap(), "rubricId", rubricId);
    super.runQuery(query, con);
  }
  
  
  /**
   * @see blackboard.persist.rubric.RubricRowDbPersister#persist(RubricRow)
   */
  public void persist(RubricRow rubricRow) throws ValidationException, PersistenceException
  {
    persist(rubricRow, null);
  }

  
  /**
   * @see blackboard.persist.rubric.RubricRowDbPersister#persist(RubricRow, Connection)
   */
  public void persist(RubricRow rubricRow, Connection con) throws ValidationException, PersistenceException
  {
    // The mapping is passed on every call, so saves use the same field-to-column map as the loader
    // and the deletes.
    super.doPersist(RubricRowMappingFactory.getMap(), rubricRow, con);
  }
}
