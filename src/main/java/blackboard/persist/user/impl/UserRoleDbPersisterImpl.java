/*
 * Writes and deletes UserRole rows through UserRoleDbMap, with a SecurityUtil permission check
 * ahead of each database call. persist uses the "persist" permission, and so do the user-wide,
 * pair and data-source deletes; only deleteById checks "delete". The id, user and pair deletes
 * build a DeleteProcedureQuery from named parameters. The user-plus-data-source delete builds a
 * DeleteQuery and adds a DataSourceId equality to its criteria. Overloads without a Connection
 * pass null.
 */
package blackboard.persist.user.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.user.UserRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * UserRole persistence database persister implementation class
 */
public class UserRoleDbPersisterImpl extends NewBaseDbPersister<UserRole> implements
    UserRoleDbPersister
{
  /**
   * Target "UserRole", action "persist"; checked by persist and by every delete method except
   * deleteById.
   */
  private PersistPermission _persistPermission;

  /**
   * Checked by deleteById alone.
   */
  private PersistPermission _deletePermission;

  public UserRoleDbPersisterImpl()
  {
    _persistPermission = new PersistPermission("UserRole", "persist");
    _deletePermission = new PersistPermission("UserRole", "delete");
  }

  /**
   * Initialize the persister with an instance of the persistence manager and AppVersion.
   * 
   * @param pm
   *          The persistence manager instance.
   * @param appVersion
   *          AppVersion for which the code is intended
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // Adds nothing to the base initialization.
    super.init(pm, appVersion);
  }

  public void persist(UserRole target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(UserRole target, Connection con) throws ValidationException,
      PersistenceException
  {
    // In each method the permission check comes before the query is built and run; keep new
    // statements after it.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(UserRoleDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserRoleDbMap.MAP);
    // Parameters use mapped property names, so "id" stands for column pk1.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  public void deleteAllByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    deleteAllByUserId(userId, null);
  }

  public void deleteAllByUserId(Id userId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(UserRoleDbMap.MAP);
    // Only the user is bound, so every role row of that user is deleted whatever its portal role.
    query.addParameter("UserId", userId);

    super.runQuery(query, con);
  }

  public void deleteByUserIdAndInstitutionRoleId(Id userId, Id instRoleId)
      throws KeyNotFoundException, PersistenceException {
    deleteByUserIdAndInstitutionRoleId(userId, instRoleId, null);
  }

  public void deleteByUserIdAndInstitutionRoleId(Id userId, Id instRoleId,
                                                 Connection con) throws KeyNotFoundException,
      PersistenceException {
    SecurityUtil.checkPermission(_persistPermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(UserRoleDbMap.MAP);
    query.addParameter("UserId", userId);
    // The instRoleId argument binds to the PortalRoleId property, narrowing the delete to one user
    // and portal role pairing.
    query.addParameter("PortalRoleId", instRoleId);

    super.runQuery(query, con);
  }

  public void deleteAllByUserIdAndDataSourceId(Id userId, Id dataSourceId) throws PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);

    // The query starts with UserId equality and then gets a DataSourceId equality added to its
    // criteria.
    DeleteQuery query = new DeleteQuery(UserRoleDbMap.MAP, "UserId", userId);
    query.getCriteria().add(query.getCriteria().equal("DataSourceId", dataSourceId));

    // There is no overload taking a Connection, so null is always passed here.
    super.runQuery(query, null);
  }
}
