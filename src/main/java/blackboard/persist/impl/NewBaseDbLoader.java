/*
 * Loads one object or a list for subclasses by running a SelectQuery under
 * AccessController.doPrivileged, and turns database failures into PersistenceException with
 * messages from the platform bundle. init must be called first, because it sets the manager,
 * database and log that initQuery and getLoader use. Each load initializes the query, runs
 * executeQuery inside the privileged action, unwraps failures through castException, reads the
 * result and closes the query on every path.
 */
package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.base.BbList;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class NewBaseDbLoader<E> implements Loader
{
  /**
   * Sets up the loader.
   *
   * @see blackboard.persist.Loader#init(BbPersistenceManager, AppVersion)
   */
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _pm = pm;
    _appVersion = appVersion;
    // Assumes the manager's container is a DatabaseContainer; any other container fails here with
    // a ClassCastException.
    _bbDatabase = ((DatabaseContainer)pm.getContainer()).getBbDatabase();
    _log = _pm.getLogService();
  }

  /**
   * Returns the app version.
   *
   * @return the app version.
   */
  public AppVersion getAppVersion()
  {
    return _appVersion;
  }

  protected Loader getLoader(String loaderType) throws PersistenceException
  {
    return _pm.getLoader(loaderType, _appVersion);
  }

  protected final E loadObject(SelectQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    E obj = null;
    try
    {
      initQuery(query);
      try
      {
        // doPrivileged stops permission checks at this frame, so the query runs with this code's
        // permissions; checked exceptions from run come back wrapped in PrivilegedActionException.
        AccessController.doPrivileged(new DbConnectivityPrivilege(query, con));
      }
      catch (PrivilegedActionException pae)
      {
        // castException always throws, so after a failure control never reaches getResult.
        castException(pae);
      }
      obj = (E)query.getResult();
      // A null result means no row matched; the KeyNotFoundException thrown here is not caught by
      // the catches below and reaches the caller.
      if (obj == null)
      {
        String msg = buildMessage("db.persist.err.not.found");
        throw new KeyNotFoundException(msg);
      }
    }
    catch (SQLException sqle)
    {
      String msg = buildMessage("db.persist.err.database");
      throw new PersistenceException(msg, sqle);
    }
    catch (ConnectionNotAvailableException cnae)
    {
      String msg = buildMessage("db.persist.err.no.connection");
      throw new PersistenceException(msg, cnae);
    }
    finally
    {
      // Closes the statement on every path, including failures thrown before executeQuery runs,
      // such as in initQuery.
      query.close();
    }
    return obj;
  }

  protected void initQuery(SelectQuery q)
  {
    q.init(_bbDatabase, _pm.getContainer());
  }

  protected final BbList<E> loadList(SelectQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    try
    {
      initQuery(query);
      try
      {
        AccessController.doPrivileged(new DbConnectivityPrivilege(query, con));
      }
      catch (PrivilegedActionException pae)
      {
        castException(pae);
      }

      // Unchecked cast of whatever the query collected; an empty list is returned as it is, not
      // raised as KeyNotFoundException.
      return (BbList<E>)query.getResults();
    }
    catch (SQLException sqle)
    {
      String msg = buildMessage("db.persist.err.database");
      throw new PersistenceException(msg, sqle);
    }
    catch (ConnectionNotAvailableException cnae)
    {
      String msg = buildMessage("db.persist.err.no.connection");
      throw new PersistenceException(msg, cnae);
    }
    finally
    {
      query.close();
    }
  }

  private class DbConnectivityPrivilege implements PrivilegedExceptionAction<E>
  {
    private DbConnectivityPrivilege(Query query, Connection con)
    {
      this._query = query;
      this._con = con;
    }

    public E run() throws Exception
    {
      _query.executeQuery(_con);
      // Results stay on the query, where the loader reads them after doPrivileged returns.
      return null; // nothing to return
    }

    private final Query _query;
    private final Connection _con;
  }

  private void castException(PrivilegedActionException pae)
      throws SQLException, PersistenceException,
      ConnectionNotAvailableException
  {
    // KeyNotFoundException, SQLException and ConnectionNotAvailableException are rethrown
    // unchanged, the last two for the caller's catches to wrap; any other exception, including a
    // plain PersistenceException, is wrapped with the unknown-error message.
    Exception pException = pae.getException();
    if (pException instanceof KeyNotFoundException)
    {
      throw (KeyNotFoundException)pException;
    }
    else if (pException instanceof SQLException)
    {
      throw (SQLException)pException;
    }
    else if (pException instanceof ConnectionNotAvailableException)
    {
      throw (ConnectionNotAvailableException)pException;
    }
    else
    {
      String msg = buildMessage("db.persist.err.unknown");
      throw new PersistenceException(msg, pae);
    }
  }

  private String buildMessage(String key)
  {
    return buildMessage(key, new Object[0]);
  }

  private String buildMessage(String key, Object[] args)
  {
    // Messages are looked up by key in the platform bundle, with args filled into the text.
    return BundleManagerFactory.getInstance().getBundle(
        "platform").getString(key, args);
  }

  protected BbDatabase _bbDatabase = null;
  protected BbPersistenceManager _pm = null;
  protected AppVersion _appVersion = null;
  protected LogService _log = null;
}
