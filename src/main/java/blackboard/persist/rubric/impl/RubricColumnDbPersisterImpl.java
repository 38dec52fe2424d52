package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricColumn;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricColumnDbPersister;

import java.sql.Connection;

/**
 * Writes and deletes rubric columns through the shared RubricColumnMappingFactory map.
 */
public class RubricColumnDbPersisterImpl extends NewBaseDbPersister<RubricColumn> implements RubricColumnDbPersister
{
  /**
   * Instantiate a new RubricColumnDbPersisterImpl.
   */
  public RubricColumnDbPersisterImpl()
  {
    // The false flag is passed to NewBaseDbPersister; its meaning is defined there.
    super(false);
  }

  ///////////////////////////////////////////////////////////////////////
  // Implementation of RubricColumnDbPersister methods
  ///////////////////////////////////////////////////////////////////////

  /**
   * Deletes the Blackboard object associated with the provided id. 
   * Returns KeyNotFoundException if the row corresponding to the id does
   * not exist.
   * 
   * @param id id of the Blackboard object to delete
   */
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    // A null connection leaves connection handling to the base persister.
    deleteById(id, null);
  }

  /**
   * Deletes the Blackboard object associated with the provided id. 
   * Returns KeyNotFoundException if the row corresponding to the id does
   * not exist.
   * 
   * @param id id of the Blackboard object to delete
   * @param con db Connection object
   */
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(RubricColumnMappingFactory.getMap(), "id", id);
    super.runQuery(query, con);
  }

  /**
   * Deletes all the RubricColumn objects associated with the specified rubric id.
   *  
   * @param rubricId the rubric Id
   */
  public void deleteAllByRubricId(Id rubricId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteAllByRubricId(rubricId, null);
  }

  /**
   * Deletes all the RubricColumn objects associated with a rubric id
   * 
   * @param rubricId the rubric Id
   * @param con Connection
   */
  public void deleteAllByRubricId(Id rubricId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Removes every column of the rubric in a single statement; rows and cells that refer to these
    // columns are not removed here.
    DeleteByIdQuery query = new DeleteByIdQuery(RubricColumnMappingFactory.getMap(), "rubricId", rubricId);
    super.runQuery(query, con);
  }

  /**
   * Store the contents of Object in persistent storage.
   * 
   * @param rubricColumn object to be stored to persistent storage
   */
  public void persist(RubricColumn rubricColumn)
      throws ValidationException, PersistenceException
  {
    persist(rubricColumn, null);
  }

  /**
   * Store the contents of Object in persistent storage.
   * 
   * @param rubricColumn object to be stored to persistent storage
   * @param con db Connection object
   */
  public void persist(RubricColumn rubricColumn, Connection con)
      throws ValidationException, PersistenceException
  {
    // Whether this call inserts or updates is decided by doPersist; the new key is read back
    // through the OUTPUT id mapping.
    super.doPersist(RubricColumnMappingFactory.getMap(), rubricColumn, con);
  }
}
