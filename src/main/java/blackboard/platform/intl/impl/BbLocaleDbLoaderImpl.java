package blackboard.platform.intl.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbLocaleDbLoader;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocaleManagerImpl;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

/**
 *
 * Provides query capabilities to load BbLocale objects.
 * <p>
 */
public class BbLocaleDbLoaderImpl extends NewBaseDbLoader<BbLocale> implements BbLocaleDbLoader
{

  /**
   * Generates query to load all BbLocale objects.
   *
   * @param vi VirtualInstallation
   * @return List of loaded BbLocale objects
   * @throws PersistenceException 
   */
  public List<BbLocale> loadAll(final VirtualInstallation vi) throws PersistenceException
  {
    // The database is resolved per installation, so each virtual installation loads its own
    // locales.
    BbDatabase db = BbDatabase.getInstance(vi);

    Connection conn = null;
    try
    {
      // A failure while getting the connection is wrapped like any other, and the finally block
      // still runs with conn possibly null.
      conn = db.getConnectionManager().getConnection();
      SimpleSelectQuery ssq = new SimpleSelectQuery(BbLocaleDbMap.MAP);

      return super.loadList(ssq, conn);
    } catch (Exception e)
    {
      // Every failure, including runtime ones, reaches callers only as a PersistenceException.
      throw new PersistenceException("LocaleDbLoaderImpl.loadAll()", e);
    } finally
    {
      // The connection is released here on success and failure alike, since loadList was given it
      // rather than opening its own.
      db.getConnectionManager().releaseConnection(conn);
    }
  }

  public List<BbLocale> loadAllEditable() throws PersistenceException
  {
    // A null connection leaves loadList to obtain and release one itself.
    return loadAllEditable(null);
  }

  public List<BbLocale> loadAllEditable(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(BbLocaleDbMap.MAP);
    // Only rows whose is_editable column is true are returned; an empty list is possible.
    query.addWhere("IsEditable", Boolean.TRUE);
    return super.loadList(query, con);
  }

  /**
   * Generates query to load all BbLocale objects.
   *
   * @return List of loaded BbLocale objects
   * @throws PersistenceException
   */
  public List<BbLocale> loadAll() throws PersistenceException
  {
    // Uses the virtual installation of the current request context, so it needs a context to be
    // set.
    VirtualInstallation vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();
    return loadAll(vi);
  }
  
  /**
   * Reinitializes the locale manager.
   *
   * @throws PersistenceException
   */
  public void refreshCache() throws PersistenceException
  {
    LocaleManagerImpl lMgr = (LocaleManagerImpl)LocaleManagerFactory.getInstance();
    // The cast ties this method to LocaleManagerImpl; any other LocaleManager from the factory
    // throws ClassCastException.
    lMgr.reInit();
  }

  /**
   * 
   * @return The name of the cache file.
   */
  public String getCacheFileName()
  {
    return "locales.db";
  }
}
