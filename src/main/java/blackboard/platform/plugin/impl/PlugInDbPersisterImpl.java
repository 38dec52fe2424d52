package blackboard.platform.plugin.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class PlugInDbPersisterImpl extends NewBaseDbPersister<PlugIn> implements PlugInDbPersister
{
  /**
   * Initialize the PlugInDbPersisterImpl. Additionally, initialize Base Permissions.
   *
   * @param pm The persistence manager
   * @param appVersion The application version
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
    initPermissions("Plugin");
  }

  /**
   * @see blackboard.platform.plugin.PlugInDbPersister#persist(blackboard.platform.plugin.PlugIn)
   */
  public void persist(PlugIn target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * @see blackboard.platform.plugin.PlugInDbPersister#persist(blackboard.platform.plugin.PlugIn, java.sql.Connection)
   */
  public void persist(PlugIn target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(PlugInDbMap.MAP, target, con);
  }

  /**
   * Deletes the plug-in with everything registered for it (procedure plugins_rm).
   */
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PlugInDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /**
   * Removes what the plug-in registered (content handlers, modules, tools), keeping the plug-in
   * itself, so that an update can register them anew (procedure plugins_clear_for_update).
   */
  public void clearForUpdateById(final Id id, Connection con) throws PersistenceException
  {
    StoredProcedureQuery query = new StoredProcedureQuery("plugins_clear_for_update", new String[] { "p1" })
    {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        Bb5Util.setId(stmt, getColumnPosition("p1"), id);
      }
    };
    super.runQuery(query, con);
  }
}
