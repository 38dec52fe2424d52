package blackboard.platform.plugin.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInDbLoader;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

public class PlugInDbLoaderImpl extends NewBaseDbLoader<PlugIn> implements PlugInDbLoader
{
  /**
   * Loads every row of the plugins table for the given installation, using that installation's
   * database.
   */
  public List<PlugIn> loadAll(VirtualInstallation vi) throws PersistenceException
  {
    List<PlugIn> list;
    BbDatabase db = BbDatabase.getInstance(vi);

    Connection conn = null;
    try
    {
      conn = db.getConnectionManager().getConnection();
      SimpleSelectQuery ssq = new SimpleSelectQuery(PlugInDbMap.MAP);
      list = loadList(ssq, conn);
    }
    catch (Exception e)
    {
      // Any failure, including one while getting the connection, is wrapped in a
      // PersistenceException.
      throw new PersistenceException("PlugInDbLoaderImpl.loadAll()", e);
    }
    finally
    {
      // Runs on success and failure alike; conn may still be null here if getting the connection
      // failed.
      db.getConnectionManager().releaseConnection(conn);
    }

    return list;
  }

  public void refreshCache() throws PersistenceException
  {
    PlugInManager pMgr = PlugInManagerFactory.getInstance();
    // Refreshing re-initialises the whole plugin manager instead of reloading single entries.
    pMgr.reInit();
  }

  public String getCacheFileName()
  {
    return "plugin_synch.db";
  }
}
