package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.ApplicationLabelDbPersister;

import java.sql.Connection;

/**
 * Writes and removes application labels using ApplicationLabelDbMap; the overloads without a
 * connection pass null.
 */
public class ApplicationLabelDbPersisterImpl extends NewBaseDbPersister<ApplicationLabel> implements
    ApplicationLabelDbPersister
{

  /**
   * Persists an <code>ApplicationLabel</code>.
   * 
   * @param target
   *          the <code>ApplicationLabel</code> to persist
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(ApplicationLabel target) throws ValidationException, PersistenceException
  {
    // A null connection is handed to the base persister, which decides how to obtain one.
    persist(target, null);
  }

  /**
   * Persists an <code>ApplicationLabel</code>.
   * 
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(ApplicationLabel target, Connection con) throws ValidationException,
      PersistenceException
  {
    // Insert or update is decided by the base persister from the mapped id.
    super.doPersist(ApplicationLabelDbMap.MAP, target, con);
  }

  /**
   * Deletes the <code>ApplicationLabel</code> with the given identifier.
   * 
   * @param id
   *          the id of the <code>ApplicationLabel</code> to delete
   * 
   * @throws KeyNotFoundException
   *           if the requested object was not found in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection so the base persister supplies one.
    deleteById(id, null);
  }

  /**
   * Deletes the <code>ApplicationLabel</code> with the given identifier.
   * 
   * @param id
   *          the id of the <code>ApplicationLabel</code> to delete
   * 
   * @throws KeyNotFoundException
   *           if the requested object was not found in the database
   * @throws PersistenceException
   *           if a problem occurred while querying the database or mapping the data to an object
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletion goes through a procedure query keyed on the mapped id property rather than a plain
    // DELETE statement.
    DeleteProcedureQuery query = new DeleteProcedureQuery(ApplicationLabelDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

}
