package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.ModuleAdmin;
import blackboard.portal.persist.ModuleAdminDbPersister;

import java.sql.Connection;

/**
 * Persists and deletes ModuleAdmin rows; no permission check is made here.
 */
public class ModuleAdminDbPersisterImpl extends NewBaseDbPersister<ModuleAdmin> implements ModuleAdminDbPersister
{
  /** This method will perform an INSERT if the ModuleAdmin does not
    * have an Id, or an UPDATE if the ModuleAdmin does have an Id.
    * This method does not return the ModuleAdmin with the Id
    *
    * @param target ModuleAdmin to persist
    */
  public void persist(ModuleAdmin target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }


  public void persist(ModuleAdmin target, Connection con) throws ValidationException,
      PersistenceException
  {
    // Insert or update depends on whether the target has an Id.
    super.doPersist(ModuleAdminDbMap.MAP, target, con);
  }


  /**
   * Delete ModuleAdmin by ModuleAdmin Id
   * @param id ModuleAdmin Id of ModuleAdmin to delete
   */
  public void deleteById(Id id) throws PersistenceException
  {
    this.deleteById(id, null);
  }

  /**
   * Delete ModuleAdmin by ModuleAdmin Id
   * @param id ModuleAdmin Id of ModuleAdmin to delete
   */
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleAdminDbMap.MAP);
    // "id" resolves through the map to pk1.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  /**
   * Deletes ModuleAdmin by ModuleId and UserId
   * @param modId
   * @param userId
   * @throws PersistenceException
   */
  public void deleteByModuleIdAndUserId(Id modId, Id userId) throws PersistenceException
  {
    this.deleteByModuleIdAndUserId(modId, userId, null);
  }

  /**
   * Deletes ModuleAdmin by the ModuleId and UserId
   * @param modId
   * @param userId
   * @throws PersistenceException
   */
  public void deleteByModuleIdAndUserId(Id modId, Id userId, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleAdminDbMap.MAP);
    // Both keys must match, so other admins of the module and other modules of the user are kept.
    query.addParameter("ModuleId", modId);
    query.addParameter("UserId", userId);
    super.runQuery(query, con);
  }
}
