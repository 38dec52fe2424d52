/*
 * Reads plug-in rows and answers one question about their modules over JDBC. loadAll selects every
 * row described by PlugInDbMap.MAP from the database of a given virtual installation.
 * hasDisabledModulesWithNoModuleGroupAssociations instead uses the loader's own _bbDatabase. Both
 * borrow a connection, release it in finally, and wrap any failure in a PersistenceException.
 * refreshCache re-initializes the plug-in manager.
 */
package blackboard.platform.plugin.impl;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInDbLoader;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public class PlugInDbLoaderImpl extends NewBaseDbLoader<PlugIn> implements PlugInDbLoader
{
  public List<PlugIn> loadAll(VirtualInstallation vi) throws PersistenceException
  {
    List<PlugIn> list;
    // The database is looked up for the given installation instead of using the inherited
    // _bbDatabase, so plug-ins can be read for an installation other than the loader's own.
    BbDatabase db = BbDatabase.getInstance(vi);

    Connection conn = null;
    try
    {
      conn = db.getConnectionManager().getConnection();
      // The query has no criteria, so it returns every row of the plugins table.
      SimpleSelectQuery ssq = new SimpleSelectQuery(PlugInDbMap.MAP);
      list = loadList(ssq, conn);
    }
    catch (Exception e)
    {
      throw new PersistenceException("PlugInDbLoaderImpl.loadAll()", e);
    }
    finally
    {
      // This also runs when getConnection itself failed, in which case conn is still null.
      db.getConnectionManager().releaseConnection(conn);
    }

    return list;
  }

  /**
   * Counts the plug-in's modules whose enabled_ind is 'N' and that have no row in
   * module_module_group.
   */
  private static final String DISABLED_UNGROUPED_MODULES_SQL =
    "SELECT COUNT(*) FROM module m WHERE m.plugins_pk1 = ? AND m.enabled_ind = 'N'"
    + " AND NOT EXISTS (SELECT 1 FROM module_module_group mmg WHERE mmg.module_pk1 = m.pk1)";

  /**
   * Tells whether the plug-in has modules that are disabled and belong to no module group.
   */
  public boolean hasDisabledModulesWithNoModuleGroupAssociations(Id pluginId) throws PersistenceException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      conn = _bbDatabase.getConnectionManager().getConnection();
      stmt = conn.prepareStatement(DISABLED_UNGROUPED_MODULES_SQL);
      Bb5Util.setId(stmt, 1, pluginId);
      ResultSet rs = stmt.executeQuery();
      // The result is true only when a count row comes back and it is positive. For example, a
      // count of 0 gives false.
      return rs.next() && rs.getInt(1) > 0;
    }
    catch (Exception e)
    {
      throw new PersistenceException("PlugInDbLoaderImpl.hasDisabledModulesWithNoModuleGroupAssociations()", e);
    }
    finally
    {
      // The statement is closed before the connection goes back to the connection manager.
      DbUtil.close(stmt);
      _bbDatabase.getConnectionManager().releaseConnection(conn);
    }
  }

  public void refreshCache() throws PersistenceException
  {
    PlugInManager pMgr = PlugInManagerFactory.getInstance();
    pMgr.reInit();
  }

  public String getCacheFileName()
  {
    return "plugin_synch.db";
  }
}
