/*
 * Writes and removes RubricCell records via the RubricCellMappingFactory mapping, using runQuery
 * and doPersist from NewBaseDbPersister. Deletes are keyed by cell id, by rubricRowId or by
 * rubricColumnId, each built as a DeleteByIdQuery that names the property to match. Overloads
 * without a Connection forward null to the Connection-taking versions.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCell;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricCellDbPersister;

import java.sql.Connection;

public class RubricCellDbPersisterImpl
    extends NewBaseDbPersister<RubricCell> implements RubricCellDbPersister
{
  public RubricCellDbPersisterImpl()
  {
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
    // Removes the cell whose id column equals objectId.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricCellMappingFactory.getMap(), "id", objectId);
    super.runQuery(query, connection);
  }

  @Override
  public void deleteAllByRowId(Id rubricRowId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteAllByRowId(rubricRowId, null);
  }

  @Override
  public void deleteAllByRowId(Id rubricRowId, Connection connect)
      throws KeyNotFoundException, PersistenceException
  {
      // The same DeleteByIdQuery type is keyed on rubricRowId instead of id, so the match is made
      // against the row the cells belong to.
      DeleteByIdQuery query = new DeleteByIdQuery(RubricCellMappingFactory.getMap(), "rubricRowId", rubricRowId);
      super.runQuery(query, connect);
  }

  @Override
  public void deleteAllByColumnId(Id rubricColumnId)
      throws KeyNotFoundException, PersistenceException
  {
      deleteAllByColumnId(rubricColumnId, null);
  }

  @Override
  public void deleteAllByColumnId(Id rubricColumnId, Connection connect)
      throws KeyNotFoundException, PersistenceException
  {
      // Keyed on rubricColumnId, mirroring the row delete for the cells of one column.
      DeleteByIdQuery query = new DeleteByIdQuery(RubricCellMappingFactory.getMap(), "rubricColumnId", rubricColumnId);
      super.runQuery(query, connect);
  }

  @Override
  public void persist(RubricCell obj) throws ValidationException, PersistenceException
  {
    persist(obj, null);
  }

  @Override
  public void persist(RubricCell obj, Connection connection) throws ValidationException, PersistenceException
  {
    // Saves share the mapping used by the deletes above, so the columns written and the columns
    // matched stay consistent.
    super.doPersist(RubricCellMappingFactory.getMap(), obj, connection);
  }
}
