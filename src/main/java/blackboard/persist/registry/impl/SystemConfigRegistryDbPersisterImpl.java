/*
 * Saves and deletes system configuration records, checking a permission at the start of each
 * operation before any database work. When the caller passes no connection, both operations borrow
 * an administration connection from ConnectionManager, and both release it in a finally block.
 * Saving turns off auto-commit, persists through doPersist with SystemConfigRegistryDbMap,
 * commits, and rolls back on an SQL failure. Deleting runs a DeleteProcedureQuery with an "id"
 * parameter.
 */
package blackboard.persist.registry.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.registry.SystemConfigRegistry;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.registry.SystemConfigRegistryDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class SystemConfigRegistryDbPersisterImpl extends NewBaseDbPersister<SystemConfigRegistry> implements
    SystemConfigRegistryDbPersister
{

  /* Permissions */
  private PersistPermission _persistPermission = new PersistPermission("SystemConfigRegistry", "persist");
  /**
   * The delete permission pairs the same target name with the "delete" action, so each operation
   * is guarded separately.
   */
  private PersistPermission _deletePermission = new PersistPermission("SystemConfigRegistry", "delete");

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // This only defers to the base initialisation, because the permissions come from their field
    // initialisers.
    super.init(pm, appVersion);
  }

  public void persist(SystemConfigRegistry target) throws ValidationException, PersistenceException
  {
    this.persist(target, null);
  }

  public void persist(SystemConfigRegistry target, Connection con) throws ValidationException, PersistenceException
  {
    try
    {
      // The check comes before any connection is obtained or changed.
      SecurityUtil.checkPermission(_persistPermission);

      if (con == null)
        con = ConnectionManager.getAdministrationConnection();

      // With auto-commit off, the persist becomes one unit that the explicit commit or rollback
      // finishes.
      con.setAutoCommit(false);
      super.doPersist(SystemConfigRegistryDbMap.MAP, target, con);
      con.commit();
    }
    catch (SQLException sqle1)
    {
      // An SQL failure is rolled back and reported to the caller as a PersistenceException.
      try
      {
        con.rollback();
        // Both this branch and the catch below report sqle1, so the caller sees the original SQL
        // error even if the rollback itself fails.
        throw new PersistenceException(sqle1);
      }
      catch (SQLException sqle2)
      {
        throw new PersistenceException(sqle1);
      }
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      throw new PersistenceException(cnfe);
    }
    finally
    {
      // Release is skipped when no connection was ever obtained.
      if (con != null)
        ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  /* delete queries */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      // Deleting needs its own permission, separate from the one for persisting.
      SecurityUtil.checkPermission(_deletePermission);

      if (con == null)
        con = ConnectionManager.getAdministrationConnection();

      DeleteProcedureQuery query = new DeleteProcedureQuery(SystemConfigRegistryDbMap.MAP);
      query.addParameter("id", id);
      super.runQuery(query, con);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      throw new PersistenceException(cnfe);
    }
    finally
    {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

}
