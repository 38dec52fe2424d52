package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceService;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Objects of this base class represent a SQL query that can be run
 * against the database.
 */
public abstract class Query
{
  /**
   * Initializes the query with a BbDatabase instance and a container.
   *
   * @param bbDatabase     the BbDatabase instance to use.
   * @param container     the container related to the database.
   */
  public void init(BbDatabase bbDatabase, Container container)
  {
    // The sqlerror log is used if it is configured. Otherwise errors go to the default log.
    this._bbDatabase = bbDatabase;
    _container = container;
    final LogService logService = LogServiceFactory.getInstance();
    _sqlErrorLog = logService.getConfiguredLog(SQLERROR_LOG);
    if (null == _sqlErrorLog)
    {
      _sqlErrorLog = logService.getDefaultLog();
    }
  }

  /**
   * Returns the container used for the query.
   *
   * @return the container used for the query.
   */
  public Container getContainer()
  {
    return _container;
  }

  /**
   * Gets the BbDatabase instance used for the query.
   *
   * @return the BbDatabase instance used for the query.
   */
  public BbDatabase getBbDatabase()
  {
    return _bbDatabase;
  }

  /**
   * Return handle to statement to run.
   *
   * @return statement handle
   */
  protected Statement getStatementHandle()
  {
    return _stmt;
  }

  /**
   * Describes the query by its current statement, if there is one.
   *
   * @return String
   */
  public String toString()
  {
    final Statement stmt = getStatementHandle();
    // Falls back to the object description when no statement is open, for example after close.
    return stmt == null ? super.toString() : stmt.toString();
  }

  /**
   * This method runs the query against the db. If the given connection is null
   * or closed, a connection is taken from the connection manager and released afterwards.
   *
   * @param con  the connection object.
   * @throws SQLException
   * @throws ConnectionNotAvailableException
   * @throws PersistenceException
   */
  public void executeQuery(Connection con) throws
    SQLException, ConnectionNotAvailableException, PersistenceException
  {
    ConnectionManager conMgr = null;

    try
    {
      // A connection taken here is released in the finally block. A connection passed in by the
      // caller is never closed here.
      if (con == null || con.isClosed())
      {
        conMgr = getBbDatabase().getConnectionManager();
        con = conMgr.getConnection();
      }
      
      // The statement is stored before execution, so doExecute and error logging can both reach
      // it.
      _stmt = prepareStatement(con);
      doExecute(con);
    }
    catch (SQLException err)
    {
      if (conMgr != null)
        conMgr.checkExceptionAndRecover(err);
      // Logging happens before the finally block closes the statement, so the message still shows
      // the statement text.
      logSqlError(err);
      throw err;
    }
    catch (ConnectionNotAvailableException err)
    {
      logSqlError(err);
      throw err;
    }
    catch (PersistenceException err)
    {
      logSqlError(err);
      throw err;
    }
    catch (RuntimeException err)
    {
      logSqlError(err);
      throw err;
    }
    catch (Error err)
    {
      logSqlError(err);
      throw err;
    }
    finally
    {
      // clean up the db.
      close();

      // close the connection.
      if (conMgr != null)
      {
        conMgr.releaseConnection(con);
        // This only clears the local parameter. The caller's reference is not changed.
        con = null;
      }
    }
  }

  /**
   * This method is called in the executeQuery method, if there is some sort of exception, to
   * log the exception to the sqlerror log (or the default log) if its verbosity allows errors.
   *
   * @param t  the error or exception that was thrown.
   */
  private void logSqlError(Throwable t)
  {
    // Nothing is logged unless the log's verbosity includes errors.
    if(_sqlErrorLog.getVerbosityLevel().implies(LogService.Verbosity.ERROR))
    {
      _sqlErrorLog.logError(this + " failed.", t);
    }
  }

  /**
   * Cleans up after the query is done.
   *
   */
  public void close()
  {
    // Setting the field to null lets close be called more than once. It also makes toString fall
    // back to the object description.
    DbUtil.close(_stmt);
    _stmt = null;
  }

  /**
   * Sets up the statement. Called automatically right before
   * doExecute is called.
   *
   * @param con  the connection object.
   * @return a statement created from the connection.
   * @throws SQLException
   * @throws PersistenceException
   */
  protected abstract Statement prepareStatement(Connection con)
                              throws SQLException, PersistenceException;

  /**
   * Executes this SQL statement.
   *
   * @param con  the connection object.
   * @throws SQLException
   * @throws PersistenceException
   */
  protected abstract void doExecute(Connection con)
    throws SQLException, PersistenceException;

  /**
   * Runs the query through the database persistence manager without
   * a connection. After calling this method, you can retrieve the
   * results of the query.
   *
   * @throws PersistenceException
   */
  public final void run() throws PersistenceException
  {
    // With a null connection, executeQuery takes one from the connection manager.
    run(null);
  }

  /**
   * Runs the query through the database persistence manager. After
   * calling this method, you can retrieve the results of the query.
   *
   * @param con the connection to use in running the query.
   *            The public final void run() calls this method
   *            and passes it a null connection.
   */
  public final void run(Connection con) throws PersistenceException
  {
    PersistenceService service = PersistenceServiceFactory.getInstance();
    // Runs through the database persistence manager rather than calling executeQuery directly.
    service.getDbPersistenceManager().runDbQuery(this, con);
  }

  /**
   * The database the query runs against.
   */
  protected BbDatabase _bbDatabase = null;

  /**
   * For all things container relative, use this.
   */
  protected Container _container = null;

  protected Statement _stmt = null;

  protected Log _sqlErrorLog = null;

  /**
   * sqlerror log name
   */
  private static final String SQLERROR_LOG = "sqlerror";
}
