package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * This is an abstract base class that simplifies the process of creating a
 * <b>Persister</b>. Extensions should focus on implementing
 * persist/load/delete operations according to the framework of the data
 * object.
 * 
 */
public abstract class AbstractBaseDbPersister implements Persister
{
  /**
   * Default constructor.
   */
  public
    AbstractBaseDbPersister()
  {
  }

  /**
   * Construct a new <b>AbstractBaseDbPersister</b>, indicating which style
   * of prepared to use for quering the database (straight SQL prepared
   * statements or stored procedures).
   *
   * @param inProcedureStyle <b>true</b> for stored procedures or <b>false</b>
   *                                     to use straight SQL via prepared
   *                                     statements
   */
  public
    AbstractBaseDbPersister(boolean inProcedureStyle)
  {
    // Passing true selects stored procedures and false selects prepared SQL. The no-arg
    // constructor leaves the field default of true.
    setUseInsertProcedure(inProcedureStyle);
  }

  /**
   * Sets the style of prepared statement to use: straight SQL using
   *   a <tt>PreparedStatement</tt> or stored procedures.
   *
   *@param inProcedureStyle <b>true</b> for stored procedures or <b>false</b>
   *                                     to use straight SQL via prepared
   *                                     statements
   */
  protected void
    setUseInsertProcedure(boolean inProcedureStyle)
  {
    _useInsertProcedure = inProcedureStyle;
  }

  /**
   * Initializes the <b>Persister</b> with the <b>Persistence Manager</b> that instantiated it,
   * and the <b>AppVersion</b> that indicates the desired version of the Object being persisted.
   *
   *@param pm the <b>Persistence Manager</b> that instantiated this <b>Persister</b>.
   *@param appVersion the version of the Object that is desired.
   */
  public void
    init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _pm         = pm;
    _appVersion = appVersion;
    // The container must be a DatabaseContainer, otherwise this cast throws ClassCastException.
    _bbDatabase = ((DatabaseContainer)pm.getContainer()).getBbDatabase();
    _log        = _pm.getLogService();
  }

  /**
   * Initializes the default security permissions for persisting types
   * 
   * @param target the permission target
   */
  protected void
    initPermissions(String target)
  {
    // Each persister type gets three permissions on the same target: create, modify and delete.
    _createPermission = new PersistPermission(target, "create");
    _modifyPermission = new PersistPermission(target, "modify");
    _deletePermission = new PersistPermission(target, "delete");
  }

  public AppVersion
    getAppVersion()
  {
    return _appVersion;
  }

  /**
   * Convenience method for getting another <b>Persister</b>  of a different
   * <b>DataType</b>.
   *
   * @see blackboard.persist.BbPersistenceManager#getPersister(String,AppVersion)
   *
   * @param persisterType a <b>String</b> containing the <b>DataType</b> of the
   *                      the <b>Persister</b> desired
   * @return the appropriate <b>Persister</b> for the  <b>DataType</b> requested
   * @throws PersistenceException if an error occurs
   */
  protected Persister
    getPersister(String persisterType)
      throws PersistenceException
  {
    return _pm.getPersister(persisterType, _appVersion);
  }

  /**
   * Executes a <b>Query</b> taking care of the exception processing.  Unknown exceptions
   * will be wrapped in a general <b>PersistenceException</b>.
   *
   * @param query the <b>Query</b> to run
   * @param con   the database connection to utilize
   *
   * @exception KeyNotFoundException if the Object being queried is missing
   * @exception PersistenceException if a problem occurs when running the Query
   */
  protected final void
    runQuery(Query query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    try
    {
      // The query is initialised before the privileged block, so a failure here is still handled
      // by the catches below and the finally block.
      query.init(_bbDatabase, _pm.getContainer());
      try
      {
        // Runs the query with this class's own privileges. Any checked exception comes back
        // wrapped in PrivilegedActionException.
        AccessController.doPrivileged(new DbConnectivityPrivilege(query, con));
      }
      catch (PrivilegedActionException pae)
      {
        // Always throws. It rethrows the wrapped exception as its own type so the catch blocks
        // below can classify it.
        castException(pae);
      }
    }
    catch (SQLException sqle)
    {
      String msg = sqle.toString();

      // An SQL error whose text contains "does not exist" becomes a KeyNotFoundException. This is
      // a plain substring match against the exception text.
      if (msg.indexOf(DOES_NOT_EXIST) > -1)
      {
        throw new KeyNotFoundException(sqle);
      }

      String errorMsg = buildString("db.persist.err.database");
      throw new PersistenceException(errorMsg, sqle);
    }
    catch (ConnectionNotAvailableException cnae)
    {
      String errorMsg = buildString("db.persist.err.no.connection");
      throw new PersistenceException(errorMsg, cnae);
    }
    finally
    {
      // Closes the query on every path, including after a KeyNotFoundException raised inside the
      // query.
      query.close();
    }
  }

  /**
   * Builds a <b>String</b> from the desired properties file based on the locale.
   *
   * @param key the key to lookup
   * @return the corresponding language <b>String</b>
   */
  protected String
    buildString(String key)
  {
    return createString(key, new Object[0]);
  }

  /**
   * Builds a <b>String</b> from the desired properties file based on the locale.
   *
   * @param key the key to lookup
   * @param objects objects to substitute for arguments in the <b>String</b> value
   * @return the corresponding language <b>String</b>
   */
  protected String
    createString(String key, Object[] objects)
  {
    // Looks up messages only in the "platform" bundle.
    return BundleManagerFactory.getInstance().getBundle("platform").getString(key, objects);
  }

  /**
   * Queries run inside a <tt>PrivilegedExceptionAction</tt> have their
   * exceptions wrapped in a PrivilegedActionException.  This method will
   * unwrap exceptions and throw them appropriately so they can be handled
   * by the caller.
   *
   *@param pae the PrivilegedActionException to unpack
   *@throws SQLException if the wrapped exception is an SQLException
   *@throws PersistenceException if the wrapped exception is a KeyNotFoundException or unknown
   *@throws ConnectionNotAvailableException if the wrapped exception is a ConnectionNotAvailableException
   */
  protected void
    castException(PrivilegedActionException pae)
      throws SQLException, PersistenceException, ConnectionNotAvailableException
  {
    Exception pException = pae.getException();

    // KeyNotFoundException is checked first so it reaches the caller unwrapped instead of being
    // folded into a general PersistenceException.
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
      // Any other exception is wrapped together with the whole PrivilegedActionException as the
      // cause.
      String errorMsg = buildString("db.persist.err.unknown");
      throw new PersistenceException(errorMsg, pae);
    }
  }

  /**
   * Privileged action that executes the query on the given connection.
   */
  private class DbConnectivityPrivilege implements PrivilegedExceptionAction<Object>
  {
    private Query _query;
    private Connection _con;

    private DbConnectivityPrivilege(Query query, Connection con)
    {
      _query = query;
      _con   = con;
    }

    /**
     * Runs the query.
     *
     * @return null;
     * @throws Exception if an error occurs
     */
    public Object run()
      throws Exception
    {
      _query.executeQuery(_con);
      // There is no result to return, because the query keeps its own results.
      return null;
    }
  }

  protected       BbDatabase              _bbDatabase     = null;
  protected       BbPersistenceManager    _pm             = null;
  protected       AppVersion              _appVersion     = null;
  protected       LogService              _log            = null;
  protected       boolean                 _useInsertProcedure = true;
  protected       PersistPermission       _createPermission   = null;
  protected       PersistPermission       _modifyPermission   = null;
  protected       PersistPermission       _deletePermission   = null;

  /**
   * Substring matched against SQLException text to detect a missing object.
   */
  static final    String                  DOES_NOT_EXIST = "does not exist";
}
