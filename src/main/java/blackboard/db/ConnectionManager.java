package blackboard.db;

import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.db.impl.ConnectionMonitorPool;
import blackboard.db.impl.MonitoringConnectionPoolImpl;
import blackboard.db.impl.SafetyNetConnection;
import blackboard.db.impl.SafetyNetConnectionPool;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.db.impl.ConnectionMonitorImpl;
import blackboard.util.ExceptionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.commons.dbcp.DelegatingStatement;

/**
 * The ConnectionManager is the main authority for connection management. It
 * will give support for connection reuse within the same thread, and provides
 * the standard way of retrieving database connections. This class is not
 * typically instantiated directly, but is retrieved through the BbDatabase
 * class using the {@link BbDatabase.getConnectionManager()} method.
 *
 */
public class ConnectionManager
{

  /**
   * The setThreadPriority method can be used to set the priority of connections opened on
   * in the current thread.
   *
   * LOW indicates the connection will be opened on a lower priority (such as a batch processing user)
   * than standard transaction processing that is assigned the STANDARD priority.
   *
   *
   */
  public enum Priority {
    STANDARD,
    LOW
   }
  // Should connections at the LOW priority be created, or should we use the default as if
  // the thread were using STANDARD?
  private Boolean _prioritizationEnabled = null;
  private Boolean _resourceGovernorAvailable = null;
  private String _dbType = null;


  public static final String QUERY_PRIORITIZATION_SUPPORTED = "database.query.prioritization.supported";
  private static final String DEFAULT_QUERY_PRIORITIZATION_ENABLED = "false";


  private static final String MAX_CONNECTION_TIME = "max-connection-time";

  private static final int DEADLOCK_RETRIES = 3;

  private static final ThreadLocal<Connection> TRANSACTION_CONNECTIONS = new InheritableThreadLocal<Connection>();
  private static final ThreadLocal<Priority> CURRENT_PRIORITY = new ThreadLocal<Priority>();



  // Define reporting groups for templates for VI and statistics.
  private static final String VI_TEMPLATE = ".*-template";
  private static final String STATS_TEMPLATE = "stats-.*-template";
  private static final Pattern TEMPLATE_MATCHER = Pattern.compile(STATS_TEMPLATE + "|" + VI_TEMPLATE);


  // maintains a set of cache refreshes that would otherwise be sent
  // inside this class, but need to be batched until the current
  // database transaction is finished
  private static final ThreadLocal<Set<PendingCacheRefresh>> PENDING_CACHE_REFRESHES =
    new InheritableThreadLocal<Set<PendingCacheRefresh>>();

  // maintain a pinned JDBC connection for the thread that is
  // set at the beginning of a database transaction and unset at the end of
  // the database transaction. This is done regardless of nested calls
  private static final ThreadLocal<Connection> PINNED_CONNECTIONS =
    new InheritableThreadLocal<Connection>();

  // set if an exception is thrown during a transaction to cause a rollback
  private static final ThreadLocal<Throwable> PINNED_EXCEPTIONS =
    new InheritableThreadLocal<Throwable>();

  // record the open connections so that we can clean them up when a thread ends
  private static final ThreadLocal<Set<Connection>> OPEN_CONNECTIONS =
    new ThreadLocal<Set<Connection>>() {
      @Override
      protected Set<Connection> initialValue() {
        return new HashSet<Connection>();
      }
    };

  private static boolean _traceNestedConnections = false;
  private static boolean _traceConnectionCount = false;
  private static boolean _logSql = false;
  private static boolean _logSqlWithStack = false;
  private static boolean _logSqlWithBind = false;
  private static int _connectionCount = 0;


  // the connection pools to use, by priority
  private Map<Priority, ConnectionPoolBolus> _connectionPools = new HashMap<Priority, ConnectionPoolBolus>();

  //used for diagnosing open connection problems.
  private static Map<Connection, Exception> CONNECTION_OPENERS;

  private final DataStoreDescriptor _config;

  private LogService _log;

  private ContextManager _cxMgr;

  private Connection getProxy(Connection conn, Priority priority) {

    return ConnectionProxy.wrap(conn, _connectionPools.get(priority)._monitor, priority);
  }

  /**
   * Creates the ConnetionManager
   *
   * @throws InitializationException - if anything goes wrong
   */
  ConnectionManager(DataStoreDescriptor config) throws InitializationException
  {
    _config = config;
    try {
      _log = LogServiceFactory.getInstance();
      _cxMgr = ContextManagerFactory.getInstance();
      _dbType = config.getAppVersion().getType();

      // Read once at construction. Changing the property later has no effect on this manager.
      _prioritizationEnabled =
        Boolean.parseBoolean(
            ConfigurationServiceFactory.getInstance()
            .getBbProperty("bbconfig.database.query.prioritization.enabled",
                DEFAULT_QUERY_PRIORITIZATION_ENABLED));
      initConnection(Priority.STANDARD, config);

      // The LOW pool exists only when prioritization is enabled. getNewConnection never asks for
      // it otherwise.
      if(_prioritizationEnabled) {
        initConnection(Priority.LOW, config);
      }
    }
    catch (Exception e) {
      InitializationException result = new InitializationException("Error initializing connection manager", e);
      _log.logFatal("Error initializing connection manager", result);
      throw result;
    }
  }

  /**
   * Set the thread's database query priority.
   * This should generally not be used in code that is already inside a database transaction.
   * If query prioritization is not available, this method does nothing.
   * @param priority - Priority.LOW | Priority.STANDARD
   */
  public void setThreadPriority(Priority priority) {

    // We don't want to set priority unless the resource governor is available to check.
    // Why? Because we open a pool connection to check.
    if(_prioritizationEnabled && this.isResourceGovernorAvailable()) {
      try {
        Connection currentConnection = TRANSACTION_CONNECTIONS.get();
        Priority currentPriority = getThreadPriority();
        // A priority change is refused while a transaction connection is open under a different
        // priority.
        if(currentConnection != null && !currentConnection.isClosed() && currentPriority != priority) {
          String msg = "Attempt to change thread priority while a connection is active under " +
          "a different priority.";
          throw new PersistenceRuntimeException(msg);
        }
        CURRENT_PRIORITY.set(priority);
      }
      catch(SQLException se) {
        String msg = "Exception encountered while attempting to assess whether a connection is active during a priority switch.";
        throw new PersistenceRuntimeException(msg, se);
      }

    }
  }


  public void clearDatabasePriority() {
    this.setThreadPriority(null);
  }

  private boolean isResourceGovernorAvailable() {
    // Checked once per manager. Any failure stores FALSE, so it is not retried.
    if(_resourceGovernorAvailable == null) {
      try {
        Connection conn = getNewConnection(Priority.STANDARD);
        try {
          _resourceGovernorAvailable = DbUtil.hasResourceGovernor(conn, this._dbType);
          _log.logInfo("Resource governor available: " + this._resourceGovernorAvailable);
       } finally {
          returnConnectionToPool(conn);
         }

      } catch(Exception e) {
          String msg = "Could not determine whether a resource governor exists. Assuming no.";
          _log.logError(msg, e);
          _resourceGovernorAvailable = Boolean.FALSE;
         }

      }
    return _resourceGovernorAvailable.booleanValue();
   }

  private ConnectionPoolBolus getPool(Priority priority) {
    return this._connectionPools.get(priority);
  }


  /**
   * Performs a database transaction.
   *
   * Nested calls to performTransaction reuse the outer-most
   * connection. Users should not close any connections they
   * explicitly retrieve.  If the transaction is nested then the retrieved
   * connection will not be closed.
   *
   * @param transaction -
   *          the database transaction
   *
   * @throws PersistenceException -
   *           if something goes wrong
   * @throws ValidationException -
   *           if an exception occurs during validation
   *
   */
  public void performTransaction(DatabaseTransaction transaction)
    throws PersistenceException, ValidationException
  {
    Connection con = TRANSACTION_CONNECTIONS.get();
    if (con != null) {
      // we are already in a transaction - so just run it
      transaction.run(con);
      return;
    }

    // Saved here and restored in the finally block, so a pin set by an outer caller survives this
    // transaction.
    Connection currentPinned = PINNED_CONNECTIONS.get();

    try {
      con = getConnection();
      con.setAutoCommit(false);

      Connection txConn = createTxConnection(con);
      TRANSACTION_CONNECTIONS.set(txConn);
      // Clears any exception left by an earlier transaction on this thread, so a stale error
      // cannot roll back this one.
      PINNED_EXCEPTIONS.remove();
      PINNED_CONNECTIONS.set(con);

      transaction.run(txConn);
      // A safety-net connection may record an error without throwing it; this turns that recorded
      // error into a rollback.
      if (PINNED_EXCEPTIONS.get() != null) {
        // a safetyNet connection encountered an error
        throw new PersistenceException(PINNED_EXCEPTIONS.get());
      }

      commitTransaction(con);
    }
    catch (PersistenceException e) {
      rollbackTransaction(con);
      throw e;
    }
    catch (ValidationException e) {
      rollbackTransaction(con);
      throw e;
    }
    catch (Throwable t) {
      rollbackTransaction(con);
      // Rollback comes first so that a ThreadDeath is rethrown only after the connection has been
      // rolled back.
      ExceptionUtil.checkForThreadDeath(t);
      throw new PersistenceException("Error executing database transaction " + transaction.getName() + ": ", t);
    }
    finally {
      try {
        // Thread state is cleared before the connection is released. releaseConnection does
        // nothing while a pin is set, so restoring the pin first is what lets it return con to the
        // pool, unless an outer pin remains.
        TRANSACTION_CONNECTIONS.remove();
        PINNED_EXCEPTIONS.remove();
        PINNED_CONNECTIONS.set(currentPinned);
        releaseConnection(con);
      }
      finally {
        // Cache listeners are notified only after the transaction has ended, committed or not, so
        // listeners that reload data see the finished state.
        sendPendingCacheRefreshes();
      }
    }
  }

  /**
   * Performs a database transaction; when retryOnDeadlock, a transaction that the database rolled
   * back to break a deadlock is run again, up to DEADLOCK_RETRIES times in all.
   */
  public void performTransaction(DatabaseTransaction transaction, boolean retryOnDeadlock)
    throws PersistenceException, ValidationException
  {
    performTransaction(transaction, null, retryOnDeadlock);
  }

  /**
   * As performTransaction(DatabaseTransaction, Connection), run again after a deadlock when
   * retryOnDeadlock.
   */
  public void performTransaction(DatabaseTransaction transaction, Connection con, boolean retryOnDeadlock)
    throws PersistenceException, ValidationException
  {
    for (int attempt = 1;; attempt++)
    {
      try
      {
        performTransaction(transaction, con);
        return;
      }
      catch (PersistenceException e)
      {
        if (!retryOnDeadlock || attempt >= DEADLOCK_RETRIES || !isDeadlock(e))
        {
          throw e;
        }
        _log.logWarning("Deadlock in database transaction " + transaction.getName() + ", running it again.");
      }
    }
  }

  /**
   * True if an SQLException among the causes reports a deadlock of this database type.
   */
  private boolean isDeadlock(Throwable t)
  {
    DbTypeSQLExceptions sqlExceptions = "oracle".equalsIgnoreCase(_dbType) ? new OracleDbTypeSQLExceptions()
                                        : "mssql".equalsIgnoreCase(_dbType) ? new MsSqlServerDbTypeSQLExceptions()
                                        : new PostgresSQLDbTypeSQLExceptions();
    for (Throwable cause = t; cause != null; cause = cause.getCause())
    {
      if (cause instanceof SQLException && sqlExceptions.isSQLDeadlockException((SQLException) cause))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Performs a database transaction.
   *
   * If the connection is null then the transaction is performed normally
   * with a new connection being retrieved.
   *
   * If a connection is provided then this connection is used for the
   * transaction and is committed when the transaction completes.
   *
   * The provided connection is not closed by this method.
   *
   * @param con A connection that can be null.
   * @param transaction A transaction.
   *
   */
  public void performTransaction(DatabaseTransaction transaction, Connection con)
    throws PersistenceException, ValidationException
  {
    if (con == null)
    {
      performTransaction(transaction);
      return;
    }

    // Every thread-local this method changes is saved here and restored in the finally block, so a
    // caller-supplied connection can be used inside or outside another transaction.
    Connection currentConn = TRANSACTION_CONNECTIONS.get();
    Connection currentPinnedConn = PINNED_CONNECTIONS.get();
    Set<PendingCacheRefresh> currentPendingRefreshes = PENDING_CACHE_REFRESHES.get();
    boolean autoCommit = false;
    try
    {
      autoCommit = con.getAutoCommit();
      con.setAutoCommit(false);

      Connection txConn = createTxConnection(con);
      TRANSACTION_CONNECTIONS.set(txConn);

      // Pins the wrapper rather than con itself, so nested getConnection calls get a TxConnection
      // and releaseConnection leaves con alone.
      PINNED_CONNECTIONS.set(txConn);

      // Starts an empty refresh batch, so only refreshes registered during this transaction are
      // sent when it ends. The outer batch is put back afterwards.
      PENDING_CACHE_REFRESHES.set(null);

      transaction.run(txConn);

      commitTransaction(con);
    }
    catch (PersistenceException e)
    {
      rollbackTransaction(con);
      throw e;
    }
    catch (ValidationException e)
    {
      rollbackTransaction(con);
      throw e;
    }
    catch (Throwable t)
    {
      rollbackTransaction(con);
      ExceptionUtil.checkForThreadDeath(t);
      throw new PersistenceException("Error executing database transaction " + transaction.getName() + ": ", t);
    }
    finally
    {
      try
      {
        try
        {
          // Puts back the caller's auto-commit setting, because this method never closes or
          // releases the supplied connection. A failure here is ignored so the thread-locals are
          // still restored.
          con.setAutoCommit(autoCommit);
        }
        catch (Throwable t)
        {
          ExceptionUtil.checkForThreadDeath(t);
        }

        TRANSACTION_CONNECTIONS.set(currentConn);
        PINNED_CONNECTIONS.set(currentPinnedConn);
      }
      finally
      {
        sendPendingCacheRefreshes();
        PENDING_CACHE_REFRESHES.set(currentPendingRefreshes);
      }
    }
  }

  private void commitTransaction(Connection con) throws PersistenceException, SQLException
  {
    try
    {
      try
      {
        // The content system is committed before the JDBC connection. If it throws a
        // PersistenceException, the JDBC work is rolled back and the exception is rethrown.
        ContentSystemServiceExFactory.getInstance().commitTransaction();
      }
      catch (RuntimeBbServiceException e)
      {
        LogServiceFactory.getInstance().logDebug("Could not commit Xythos context", e);
      }

      con.commit();
    }
    catch (PersistenceException e)
    {
      con.rollback();
      throw e;
    }
  }

  private void rollbackTransaction(Connection con)
  {
    try
    {
      ContentSystemServiceExFactory.getInstance().rollbackTransaction();
    }
    catch (RuntimeBbServiceException e)
    {
      LogServiceFactory.getInstance().logDebug("Could not roll back Xythos context", e);
    }
    finally
    {
      // In finally, so the JDBC rollback still runs if the content-system rollback throws
      // something other than RuntimeBbServiceException.
      DbUtil.rollbackConnection(con);
    }
  }

  /**
   * Get a connection to the database.
   *
   * Within a transaction, calls to getConnection return the transaction's
   * pinned connection. A call to releaseConnection should be made
   * for every call to getConnection.
   *
   * Note: If the outer-most connection is part of a transaction - at
   * this point the auto-commit setting will be ignored and the same
   * connection will have the potential for being committed or rolled-back
   * many times.
   *
   * @return Connection
   * @throws ConnectionNotAvailableException -
   *           if connection is not available
   *
   */
  public Connection getConnection() throws ConnectionNotAvailableException
  {
    return getConnection(getThreadPriority());
  }

  public Connection getConnection(ConnectionManager.Priority p) throws ConnectionNotAvailableException {
    // Inside a transaction every caller shares the pinned connection. The priority argument is
    // ignored then, and no reference count is taken.
    Connection conn = PINNED_CONNECTIONS.get();
    if (conn != null) {
      // we must be in a transaction
      return createTxConnection(conn);
    }

    return getNewConnection(p);

  }

  public boolean isInTransaction(Connection con) throws PersistenceRuntimeException
  {
    try
    {
      if (con != null)
      {
        return ! con.getAutoCommit();
      }
      if (PINNED_CONNECTIONS.get() == null)
      {
        return false;
      }
    }
    catch (SQLException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    return true;
  }


  /**
   * The pool is reached under doPrivileged, so the caller's code source does not need the pool's
   * permissions. A checked exception from the action comes back wrapped in
   * PrivilegedActionException and is unwrapped below.
   */
  private Connection getNewConnection(final Priority p)
  throws ConnectionNotAvailableException {
    try
    {
      return AccessController.doPrivileged(new PrivilegedExceptionAction<Connection>()
      {
        public Connection run() throws ConnectionNotAvailableException
        {
          // A LOW priority connection is only provided if prioritization is
          // enabled and the database has a resource governor
          Priority priority = p;

          Context ctx = getContext();
          if(priority == Priority.LOW) {
            // LOW falls back to STANDARD when prioritization is off or there is no resource
            // governor. No LOW pool exists in the first case.
            priority = (_prioritizationEnabled && isResourceGovernorAvailable()) ? priority : Priority.STANDARD;
            _log.logInfo("Low priority connection requested. Priority actually provided: " + priority);

          }

          // The count goes up before the pool is touched. Any path below that fails after this
          // point without decrementing leaves the count one too high.
          int refCount = incrementReferenceCount(ctx);


          // if the pool has not been initialized yet try to do it now
          if (!(getPool(priority))._initialized)
          {
            try
            {
              initPool(priority);
            }
            catch (InitializationException e)
            {
              throw new ConnectionNotAvailableException("Failed to retrieve db connection.", e);
            }
          }


          if (_traceNestedConnections && (refCount > 1))
          {
            _log.logWarning("Nested call to getConnection().", new Throwable());
          }

          Connection con = getPool(priority)._pool.getConnection();
          // Only plain pool connections are forced back to auto-commit. A non-null result means a
          // safety-net connection, whose state is left as the pool gave it.
          if (null == SafetyNetConnection.unwrap(con))
          {
            try
            {
              if( ! con.getAutoCommit() )
              {
                con.setAutoCommit(true);
              }
            }
            catch (SQLException e)
            {
              getPool(priority)._pool.releaseConnection(con);

              // Need to decrement ref count so that we don't have to require
              // callers to release connection if an exception is thrown.
              decrementReferenceCount(ctx);

              throw new ConnectionNotAvailableException("Error checking auto-commit state and isolation level", e);
            }
          }
          if (_traceConnectionCount)
          {
            incrementConnectionCount();
          }

          Connection result = getProxy(con, priority);
          // Tracking uses the innermost connection because callers may release the proxy or some
          // other wrapper of the same connection.
          Connection innermostCon = ConnectionProxy.getInnermostConnection(con);
          // OPEN_CONNECTIONS is a plain ThreadLocal, so each thread tracks only the connections it
          // opened itself. This is what cleanUnreleasedConnections walks.
          OPEN_CONNECTIONS.get().add(innermostCon);

          if (null != CONNECTION_OPENERS) {
            // The Exception is never thrown. It only captures the caller's stack so
            // cleanSingleConnection can log who opened a leaked connection.
            CONNECTION_OPENERS.put(innermostCon, new Exception());
          }

          return result;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      Exception cause = e.getException();
      if (cause instanceof ConnectionNotAvailableException)
      {
        throw (ConnectionNotAvailableException) cause;
      }
      else
      {
        // A cause other than ConnectionNotAvailableException is wrapped unchecked, because this
        // method declares only that one checked exception.
        throw new RuntimeException(cause);
      }
    }
  }

  /**
   * Closes all connection pools of the connection manager.
   */
  public void close() {
    Collection<ConnectionPoolBolus> pools = _connectionPools.values();
    for(ConnectionPoolBolus cpb : pools) {
      cpb._pool.close();
    }
  }

  public void resetConnection()
  {
    if (PINNED_CONNECTIONS.get() != null)
    {
      PINNED_CONNECTIONS.remove();
    }
  }

  public void releaseConnection(Connection con) throws RuntimeException
  {
    // if there is a pinned connection then we are inside a transaction
    // and this connection is not meant to be released until the end
    if (PINNED_CONNECTIONS.get() != null)
    {
      return;
    }

    // if the connection is null then we will not release it - this may happen
    // if an nested call to release connection is executed when the outer-most
    // connection could not be successfully retrieved

    if (con != null)
    {
      // restore auto-commit before the connection goes back to the pool

        try {
          if(!con.getAutoCommit()) {
            con.setAutoCommit(true);
          }
        } catch(SQLException se) {
          //nothing to do here... this should not happen
        }

        Context ctx = getContext();
        // The result may go below zero when release is called more often than get; only tracing
        // reports it.
        int refCount = decrementReferenceCount(ctx);

        if (_traceNestedConnections && (refCount < 0))
        {
          _log.logWarning("Unbalanced call to releaseConnection().", new Throwable());
       }

        if (_traceConnectionCount)
        {
          decrementConnectionCount();
        }

        returnConnectionToPool(con);
      }
    }

  private void returnConnectionToPool(Connection con) {
    Connection innermostCon = ConnectionProxy.getInnermostConnection(con);
    OPEN_CONNECTIONS.get().remove(innermostCon);
    if (null != CONNECTION_OPENERS) {
      CONNECTION_OPENERS.remove(innermostCon);
  }
    // The connection goes back to the pool it came from, which its proxy records. One without a
    // proxy, such as a leaked connection cleaned up by the thread, goes to the pool of the thread's
    // current priority; setThreadPriority refuses to change that while a transaction connection is open.
    Priority priority = ConnectionProxy.isProxyConnection(con)
        ? ((ConnectionProxy) Proxy.getInvocationHandler(con)).getPriority() : null;
    getPool(priority != null ? priority : getThreadPriority())._pool.releaseConnection(innermostCon);
  }

  /**
   * some exceptions require that the connection pool be
   * closed and the connection reset - e.g., cursor already closed
   * in oracle - this is simply to prevent these errors from
   * occurring - it cannot guarantee anything
   */
  public void checkExceptionAndRecover(SQLException e)
  {
    if (BbDatabase.getDefaultInstance().isOracle())
    {
      // if a connection has a problem such as cursor already closed
      // then ideally we should close and reopen the connection -
      // but what is the best way to know which connection it was?
      // discard the existing connection
      // reset the pool and close any existing connections

      if (ORACLE_ERROR_CODE_LIST.contains(e.getErrorCode()))
      {
        resetConnection();
        close();  // careful: active connections but not checked out may be released
      }
    }
  }


  public DataStoreDescriptor getDescriptor()
  {
    return this._config;
  }

  private static final List<Integer> ORACLE_ERROR_CODE_LIST =
      Arrays.asList(new Integer[] {600, 1611, 1612, 7445, 17401, 27102});

  /**
   * Counts this thread's open connections in the request context. With no context the count is
   * neither kept nor checked, and 0 is returned.
   */
  private int incrementReferenceCount(Context ctx)
  {
    if (null == ctx)
    {
      return 0;
    }
    Integer refCount = (Integer) ctx.getAttribute("connection-ref-count");
    if (null == refCount)
    {
      refCount = 1;
    }
    else
    {
      refCount = refCount.intValue() + 1;
    }
    ctx.setAttribute("connection-ref-count", refCount);
    return refCount.intValue();
  }

  private int decrementReferenceCount(Context ctx)
  {
    if (null == ctx)
    {
      return 0;
    }
    Integer refCount = (Integer) ctx.getAttribute("connection-ref-count");
    // A release with no earlier get gives -1, which the caller reports as unbalanced.
    if (null == refCount)
    {
      refCount = -1;
    }
    else
    {
      refCount = refCount.intValue() - 1;
    }
    ctx.setAttribute("connection-ref-count", refCount);
    return refCount.intValue();
  }

  /**
   * Post-increment returns the count before the change: from 3, this returns 3 and leaves 4.
   */
  private synchronized static int incrementConnectionCount()
  {
    return _connectionCount++;
  }

  private synchronized static int decrementConnectionCount()
  {
    return _connectionCount--;
  }

  public int getConnectionCount()
  {
    // Only changes while connection-count tracing is on. Otherwise it stays at its last value.
    return _connectionCount;
  }

  private Context getContext()
  {
    try
    {
      return _cxMgr.getContext();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public static ConnectionManager getDefaultInstance()
  {
    return BbDatabase.getDefaultInstance().getConnectionManager();
  }

  public static Connection getDefaultConnection() throws ConnectionNotAvailableException
  {
    return getDefaultInstance().getConnection();
  }

  public static void releaseDefaultConnection(Connection con)
  {
    getDefaultInstance().releaseConnection(con);
  }

  /**
   * Get an administrative connection.
   */
  public static Connection getAdministrationConnection() throws ConnectionNotAvailableException
  {
    return BbDatabase.getInstance(BbDatabase.getAdminInstanceName()).getConnectionManager().getConnection();
  }

  /**
   * Convenience method that returns the provided statement unwrapped from proxies.
   */
  @SuppressWarnings("unchecked")
  public static final <T extends Statement> T getNativeStatement(T stmt)
  {
    if (stmt == null)
    {
      return null;
    }

    if (stmt instanceof PreparedStatement &&
        PreparedStatementProxy.isProxyStatement((PreparedStatement)stmt))
    {
      return (T) getNativeStatement(PreparedStatementProxy.getInnermostStatement((PreparedStatement)stmt));
    }
    else if (stmt instanceof DelegatingStatement)
    {
      return (T) getNativeStatement(((DelegatingStatement)stmt).getInnermostDelegate());
     }
    else if (stmt instanceof WrappedStatement<?>) {
      return (T) getNativeStatement(((WrappedStatement<?>) stmt).getInnermostStatement());
     }

    return stmt;
   }

  /**
   * Convenience method that returns the provided connection unwrapped from proxies.
   */
  public static final Connection getNativeConnection(Connection con)
  {
    if (con == null)
    {
      return null;
    }

    if (ConnectionProxy.isProxyConnection(con))
    {
      return getNativeConnection(ConnectionProxy.getInnermostConnection(con));
    }
    else if (con instanceof DelegatingConnection)
    {
      return getNativeConnection(((DelegatingConnection)con).getInnermostDelegate());
    }

    return con;
  }


  /**
   * Releases an administrative connection.
   */
  public static void releaseAdministrationConnection(Connection con)
  {
    BbDatabase.getInstance(BbDatabase.getAdminInstanceName()).getConnectionManager().releaseConnection(con);
  }

  public static void setTraceNestedConnections(boolean traceNestedConnections)
  {
    _traceNestedConnections = traceNestedConnections;
  }

  public static void setTraceConnectionCount(boolean traceConnectionCount)
  {
    _traceConnectionCount = traceConnectionCount;
  }

  /**
   * Turns logging of every executed statement on or off; the statement is logged with the stack
   * of its caller when includeStack, and with its bound values in place when withBind.
   */
  public static void setLogSql(boolean logSql, boolean includeStack, boolean withBind)
  {
    _logSql = logSql;
    _logSqlWithStack = includeStack;
    _logSqlWithBind = withBind;
  }

  public static void setTraceConnectionOpeners(boolean traceConnectionOpeners){
    // Turning tracing on starts with an empty map. Connections opened earlier have no recorded
    // opener.
    if(traceConnectionOpeners) {
      CONNECTION_OPENERS = new HashMap<Connection, Exception>();
  }
    else {
      CONNECTION_OPENERS = null;
  }
  }

  public boolean cleanPinnedConnections() {
    boolean neededCleanup = false;
    // close any pinned connection if it is been used
    Connection con = PINNED_CONNECTIONS.get();
    if (null != con)
    {
      PINNED_CONNECTIONS.remove();
      cleanSingleConnection(con);
      neededCleanup = true;
    }

    TRANSACTION_CONNECTIONS.remove();
    return neededCleanup;
  }

  public boolean cleanUnreleasedConnections() {
    boolean neededCleanup = false;
    // "clean" any connections opened by the thread that were not released
    List<Connection> unreleasedConnections
    = new ArrayList<Connection>(OPEN_CONNECTIONS.get());
    for (Connection con : unreleasedConnections)
    {
      cleanSingleConnection(con);
      neededCleanup = true;
    }
    return neededCleanup;
  }

  /**
   * Waits up to the given number of seconds, polling once a second, while the pinned connection is
   * still open with auto-commit off. It then drops every inherited thread-local. With 0 or less
   * seconds, or no pin, it only clears them.
   */
  public void waitForCommitAndClearInheritedThreadLocals(int seconds)
  {
    //Use the pinned connection here to avoid a connection being opened from the pool unnecessarily.
    Connection con = PINNED_CONNECTIONS.get();
    if (con != null && seconds > 0) {
      int i = 0;
      try
      {
        while (i++ < seconds && !con.isClosed() && !con.getAutoCommit()) {
          try {
            Thread.sleep(1000);
          }
          catch (InterruptedException e) {
            // Don't care if we are interrupted.
          }
        }
      }
      catch (SQLException e)
      {
        // Don't care, but we may introduce con churn into the pool.
      }
      catch (Throwable ignored)
      {
        ExceptionUtil.checkForThreadDeath(ignored);
      }
    }

    // These thread-locals are inheritable, so a child thread starts with its parent's connection
    // and transaction state. Clearing them stops the child from using or releasing the parent's
    // connection.
    PINNED_CONNECTIONS.remove();
    PINNED_EXCEPTIONS.remove();

    TRANSACTION_CONNECTIONS.remove();

    PENDING_CACHE_REFRESHES.remove();
  }

  private void cleanSingleConnection(Connection con) {
    if (null != CONNECTION_OPENERS) {
      Connection innermostCon = ConnectionProxy.getInnermostConnection(con);
      Exception opener = CONNECTION_OPENERS.get(innermostCon);
      LogServiceFactory.getInstance().logError("Automatically closing connection that was opened by:", opener);
    }

    try
    {
      returnConnectionToPool(con);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Failed to close connection", e);
    }
  }

  /**
   * This class is to support non-immediate refreshing of caches such as within transactions.
   */
  private static class PendingCacheRefresh
  {
    private String _listener;
    private String _token;
    private BbPersistenceManager _persistenceManager;

    PendingCacheRefresh(BbPersistenceManager persistenceManager, String listener, String token)
    {
      _persistenceManager = persistenceManager;
      _listener = listener;
      _token = token;
    }

    @Override
    public String toString()
    {
      return _listener + ":" + _token;
    }

    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result
          + ((_listener == null) ? 0 : _listener.hashCode());
      result = prime * result + ((_token == null) ? 0 : _token.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (!(obj instanceof PendingCacheRefresh))
      {
        return false;
      }
      PendingCacheRefresh other = (PendingCacheRefresh) obj;
      if (_listener == null)
      {
        if (other._listener != null)
        {
          return false;
        }
      }
      else if (!_listener.equals(other._listener))
      {
        return false;
      }
      if (_token == null)
      {
        if (other._token != null)
        {
          return false;
        }
      }
      else if (!_token.equals(other._token))
      {
        return false;
      }
      return true;
    }
  }

  /**
   * Refreshes are only deferred while a transaction is running on this thread. Outside one, the
   * call records nothing.
   */
  public static void registerPendingCacheRefresh(
      BbPersistenceManager persistenceManager,
      String listener, String token)
  {
    Connection con = TRANSACTION_CONNECTIONS.get();
    if (con != null)
    {
      PendingCacheRefresh pendingRefresh =
        new PendingCacheRefresh(persistenceManager, listener, token);

      Set<PendingCacheRefresh> pendingRefreshes =
        PENDING_CACHE_REFRESHES.get();

      if (pendingRefreshes == null)
      {
        pendingRefreshes = new HashSet<PendingCacheRefresh>();
        PENDING_CACHE_REFRESHES.set(pendingRefreshes);
      }

      pendingRefreshes.add(pendingRefresh);
     }
   }

  private void sendPendingCacheRefreshes()
  {
    Set<PendingCacheRefresh> pendingRefreshes =
      PENDING_CACHE_REFRESHES.get();
    if (pendingRefreshes != null)
    {
      // Each listener failure is logged and the loop goes on, so one bad listener does not stop
      // the rest.
      for (PendingCacheRefresh pendingRefresh : pendingRefreshes)
      {
        try
        {
          pendingRefresh._persistenceManager.notifyListener(
            pendingRefresh._listener, pendingRefresh._token);
        }
        catch (PersistenceException e)
        {
          String msg = String.format("Failed to notify cache listener for %s: %s",
              pendingRefresh._listener, pendingRefresh._token);

          _log.logError(msg, e);
        }
      }

      // Cleared even if a notification failed, so the same refreshes are not sent again after a
      // later transaction.
      PENDING_CACHE_REFRESHES.set(null);
    }
  }

  /**
   * Database connection proxy. Prepared statements created through it are
   * wrapped so that their SQL can be monitored.
   */
  public static class ConnectionProxy implements InvocationHandler
  {
    private final Connection _con;
    private final ConnectionMonitorImpl _monitor;
    private final ConnectionManager.Priority _priority;

    private ConnectionProxy(Connection con, ConnectionMonitorImpl monitor)
    {
      _con = con;
      _monitor = monitor;
      _priority = null;
    }

    private ConnectionProxy(Connection con, ConnectionMonitorImpl monitor, Priority priority)
    {
      _con = con;
      _monitor = monitor;
      _priority = priority;
    }
    /**
     * Returns a proxied connection.
     */
    public static Connection wrap(Connection con, ConnectionMonitorImpl monitor)
    {
      return (Connection) Proxy.newProxyInstance(
          con.getClass().getClassLoader(), new Class[] { Connection.class },
          new ConnectionProxy(con, monitor));
    }
    /**
     * The proxy implements only Connection, so it cannot be cast to the pool's concrete class.
     * getInnermostConnection or getNativeConnection gives the connection underneath.
     */
    public static Connection wrap(Connection con, ConnectionMonitorImpl monitor, ConnectionManager.Priority priority) {
      return (Connection) Proxy.newProxyInstance(
          con.getClass().getClassLoader(), new Class[] { Connection.class },
          new ConnectionProxy(con, monitor, priority));
    }

    /**
     * Checks whether the given connection instance is a proxy.
     */
    public static final boolean isProxyConnection(Connection conn)
    {
      // Both checks are needed: other dynamic proxies of Connection must not be unwrapped as if
      // they held a ConnectionProxy.
      return Proxy.isProxyClass(conn.getClass())
             && (Proxy.getInvocationHandler(conn) instanceof ConnectionProxy);
    }

    /**
     * Get innermost native connection.
     */
    public static final Connection getInnermostConnection(Connection con)
    {
      if (isProxyConnection(con))
      {
        return getInnermostConnection(((ConnectionProxy) Proxy.getInvocationHandler(con))._con);
      }
      else
      {
        return con;
      }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
      try
      {
        if (isPrepareMethod(method))
        {
          // Only the prepare methods are intercepted; args[0] is the SQL text, which is kept for
          // logging. Every other call goes straight to the wrapped connection.
          return PreparedStatementProxy.wrapPreparedStatement((PreparedStatement)
              method.invoke(_con, args), (String)args[0], _monitor);
        }
        return method.invoke(_con, args);
      }
      catch (InvocationTargetException e)
      {
        // Callers get the SQLException the driver threw, not the reflection wrapper.
        throw e.getCause();
      }
    }
    protected boolean isPrepareMethod(Method method)
    {
      return method.getName().equals("prepareCall")
             || method.getName().equals("prepareStatement");
    }
    public ConnectionManager.Priority getPriority(){
      return _priority;
    }
  }

  /**
   * Database PreparedStatement proxy. This is used to distinguish prepared statements
   * from direct/immediate statements in order to provide SQL timing and
   * logging in the ConnectionMonitor class.
   */
  private static class PreparedStatementProxy implements InvocationHandler {

    private static Set<String> _methodSet = new HashSet<String>();

    private static Set<String> _execSet = new HashSet<String>();

    private final String _sql;
    private final Map<Object, Object> _bindVars;
    private int _bindCount;

    private PreparedStatement _statement;
    private ConnectionMonitorImpl _monitor;

    static {
      // Build our bind methods set
      _methodSet.add("setArray");
      _methodSet.add("setBigDecimal");
      _methodSet.add("setBinaryStream");
      _methodSet.add("setBlob");
      _methodSet.add("setBoolean");
      _methodSet.add("setByte");
      _methodSet.add("setBytes");
      _methodSet.add("setCharacterStream");
      _methodSet.add("setClob");
      _methodSet.add("setDate");
      _methodSet.add("setDouble");
      _methodSet.add("setFloat");
      _methodSet.add("setInt");
      _methodSet.add("setLong");
      _methodSet.add("setNull");
      _methodSet.add("setObject");
      _methodSet.add("setRef");
      _methodSet.add("setShort");
      _methodSet.add("setString");
      _methodSet.add("setTime");
      _methodSet.add("setTimestamp");

      // Build our execute method set
      _execSet.add("executeQuery");
      _execSet.add("executeUpdate");
      _execSet.add("execute");
    }

    public static PreparedStatement wrapPreparedStatement(PreparedStatement stmt,
                                                          String sql,
                                                          ConnectionMonitorImpl monitor) {

      // CallableStatement is included so the result of prepareCall can still be cast to
      // CallableStatement.
      Class[] interfaces = { PreparedStatement.class, CallableStatement.class };
      PreparedStatementProxy stmtProxy = new PreparedStatementProxy(stmt, sql, monitor);

      return(PreparedStatement) Proxy.newProxyInstance(
          stmt.getClass().getClassLoader(), interfaces, stmtProxy);

    }

    PreparedStatementProxy(PreparedStatement stmt, String sql, ConnectionMonitorImpl monitor) {

      this._statement = stmt;
      this._sql = sql;
      this._bindVars = new HashMap<Object, Object>();
      this._bindCount = 0;
      this._monitor = monitor;
    }

    @Override
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {

      if (_methodSet.contains(method.getName())) {
        // The first argument of every set method in _methodSet is the 1-based parameter index,
        // boxed to Integer. getBindValue looks values up by that key.
        _bindVars.put(args[0], args[1]);
        _bindCount++;
      }

      Object result = null;
      Throwable exception = null;
      // Failures are captured rather than thrown at once, so failed executions are still timed and
      // reported to the monitor.
      long start = _monitor != null && _monitor.isMonitoring() ? System.currentTimeMillis() : 0;

      try {

        result = method.invoke(_statement, args);

      } catch (InvocationTargetException e) {

        // The cause is rethrown below without the reflection wrapper, so callers see the
        // SQLException the driver threw.
        exception = e.getCause();
      } catch (Throwable t) {

        ExceptionUtil.checkForThreadDeath(t);
        exception = t;

      }

      if (_monitor != null && _monitor.isMonitoring()) {
        long elapsed = System.currentTimeMillis() - start;

        SQLException err = null;
        if (exception != null && exception instanceof SQLException){
          err = (SQLException)exception;
        }

        if (_execSet.contains(method.getName())) {

          _monitor.handleSQLExecuted(parseSQL(), elapsed, err);

        }
      }

      if (_logSql && _execSet.contains(method.getName())) {
        String text = "SQL: " + (_logSqlWithBind ? parseSQL() : _sql);
        if (_logSqlWithStack) {
          LogServiceFactory.getInstance().logInfo(text, new Throwable());
        } else {
          LogServiceFactory.getInstance().logInfo(text);
        }
      }

      if (null != exception) {
        throw exception;
      }

      return result;
    }

    /**
     * Rebuilds the SQL with bound values inline for logging. For "a=? and b=?" with 7 and "x"
     * bound, the result is "a= [ 7 ]  and b= [ x ] ". StringTokenizer merges adjacent '?'
     * characters and drops empty tokens.
     */
    private String parseSQL() {

      StringBuilder sql = new StringBuilder();
      StringTokenizer bindValues = new StringTokenizer(_sql, "?");

      int count = 1;
      while (bindValues.hasMoreTokens()) {

        sql.append(bindValues.nextToken());

        if (count <= _bindCount) {

          sql.append(" [ ");
          sql.append(getBindValue(count));
          sql.append(" ] ");
        }
        count++;
      }

      return sql.toString();
    }

    @Override
    public String toString() {
      return parseSQL();
    }

    private String getBindValue(int bindVarIndex) {

      Object obj = _bindVars.get(bindVarIndex);
      if (obj == null) {
        return "Mismatched bind variable";
      } else if (obj instanceof Integer ||
          obj instanceof Float ||
          obj instanceof Double ||
          obj instanceof Byte ||
          obj instanceof Timestamp ||
          obj instanceof Character ||
          obj instanceof Date) {
        return obj.toString();
      } else if (obj instanceof Boolean) {

        Boolean bool = (Boolean)obj;
        // Booleans are shown through DbUtil.booleanToYN instead of true or false.
        return DbUtil.booleanToYN(bool);
      } else if (obj instanceof String) {
        String str = (String)obj;
        // Long strings are cut for the log. "abcdefghijkl" is shown as "abcdefghij...".
        if (str.length() > 10) {
          str = str.substring(0, 10) + "...";
        }
        return str;

      }
      // any other object simply indicate the
      // bind value was an object.
      return " object ";

    }

    public static final boolean isProxyStatement(PreparedStatement stmt) {

      return Proxy.isProxyClass(stmt.getClass()) &&
             (Proxy.getInvocationHandler(stmt) instanceof PreparedStatementProxy);
    }

    public static final PreparedStatement getInnermostStatement(PreparedStatement stmt) {

      if (isProxyStatement(stmt)) {

        return getInnermostStatement(((PreparedStatementProxy)Proxy.getInvocationHandler(stmt))._statement);
      } else {
        return stmt;
      }
    }
  }

  /**
   * Returns the connection as is when it is already a TxConnection, so repeated calls inside one
   * transaction never stack one wrapper on another.
   */
  private static Connection createTxConnection(Connection con)
  {
    if (con instanceof TxConnection)
    {
      return con;
    }
    else
    {
      return new TxConnection(con);
    }
  }

  /**
   * Handed to transaction code so it cannot end the shared transaction: commit, setAutoCommit and
   * close do nothing. Only the outer performTransaction commits, rolls back or releases, through
   * the unwrapped connection.
   */
  private static class TxConnection extends DelegatingConnection
  {
    public TxConnection(Connection con)
    {
      super(con);
    }

    @Override
    public void commit()
    {
      // never commit when part of a transaction
    }

    @Override
    public boolean getAutoCommit()
    {
      // This is also what makes isInTransaction return true for any connection handed out inside a
      // transaction.
      return false; // transactions have auto-commit always turned off
    }

    @Override
    public void setAutoCommit(boolean autoCommit)
    {
      // do not change auto commit
      return;
    }

    @Override
    public void close() throws SQLException
    {
      // never close connections when part of a transaction
    }
  }

  public Priority getThreadPriority() {
    Priority currentPriority = CURRENT_PRIORITY.get();
    // An unset or cleared priority means STANDARD.
    return (currentPriority == null ? Priority.STANDARD : currentPriority);

   }

  private void initPool(Priority priority) throws InitializationException {
    _log.logInfo("Initializing connection pool at priority: ["
    + (_prioritizationEnabled ? "N/A" : priority) +"]");
    getPool(priority)._pool.init();
    getPool(priority)._initialized = true;

  }


  private void initConnection(ConnectionManager.Priority priority, DataStoreDescriptor config) throws Exception {
    // A descriptor without a driver class skips registration and relies on drivers already known
    // to DriverManager.
    if (config.getDriver() != null) {
      try
      {

        // Register jdbc driver
        Driver driver = (Driver) Class.forName(config.getDriver()).newInstance();
        DriverManager.registerDriver(driver);
      }
      catch (Exception e)
      {
        _log.logError("Error registering driver", e);
        throw new Exception("Error registering driver", e);
      }
    }

    // Initialize connection pool. This currently consists of three key items:
    // 1) an underlying connection pool (either the builtin, DBCP, or others.)
    // 2) a SafeNetConnectionPool wrapper, that ensures connection safety
    // 3) a ConnectionMonitor, that provides timing and SQL logging for connections in the pool

    // 1) Create the underlying connection pool class
    Class<ConnectionPoolImpl> poolClass = (Class<ConnectionPoolImpl>) Class.forName(config.getPoolClassName());

    // The pool class named in the descriptor must have a public constructor taking
    // (DataStoreDescriptor, Priority). Priority is passed as null when prioritization is disabled.
    Constructor<ConnectionPoolImpl> poolConst = poolClass.getConstructor(
        DataStoreDescriptor.class, ConnectionManager.Priority.class);

    ConnectionPoolImpl pool = poolConst.newInstance(config, _prioritizationEnabled ? priority : null);

    // 2) Wrap the pool in a SafetyNetPool
    pool = SafetyNetConnectionPool.wrapPool(pool);

    //   3) Wrap the safety net pool in a ConnectionMonitor. Templates are not
    //      monitored, so we don't report on their activity data
    ConnectionMonitorImpl monitor = null;
    // find() matches anywhere in the key, so any key containing "-template" gets no monitor. Its
    // bolus then holds a null monitor.
    if (!TEMPLATE_MATCHER.matcher(config.getKey()).find()) {
      // we use the dbName field for the monitor, unless this is oracle, in which case
      // we use the schema name.
      String dbInstance = config.getDbInstance();
      String dbName = config.getDbName();
      // For Oracle, the database name takes the instance slot and the user takes the name slot in
      // the monitor.
      if (null != config.getDriver() && config.getDriver().toLowerCase().contains("oracle")) {
        dbInstance = config.getDbName();
        dbName = config.getDbUser();
      }
      // Distinguish the low priority connection pool from the standard pool so that
      // their monitoring data is not reported under the same name.
      if (priority == Priority.LOW) {
        dbName = dbName + "_lowPriority";
      }

      monitor = new ConnectionMonitorImpl(0, pool.getMinPoolSize(), pool.getMaxPoolSize(),
           config.getDbHost(), dbInstance, dbName, config.getDbUser());
      pool = new MonitoringConnectionPoolImpl(pool, monitor);
    }
    // Created as uninitialized. The bolus is stored before initPool runs, so a failure below still
    // leaves an entry in the map for this priority.
    ConnectionPoolBolus bolus = new ConnectionPoolBolus(pool, monitor, false);
    _connectionPools.put(priority, bolus);


    // Virtual templates are not opened here; they are initialized on their first getConnection.
    if(!config.isVirtualTemplate()) {
      // check if runaway connection monitoring should be activated
      if (config.getDriverProps().containsKey(MAX_CONNECTION_TIME))
      {
        // A value that is not a number throws here, and the constructor turns that into an
        // InitializationException.
        long maxConnectionTime = Long.valueOf(config.getDriverProps().getProperty(MAX_CONNECTION_TIME));
        if (maxConnectionTime > 0)
        {
          pool = new ConnectionMonitorPool(pool, maxConnectionTime);
          // The runaway-connection monitor becomes the outermost wrapper, so the bolus is updated
          // to point at it.
          bolus._pool = pool;
        }
      }

      // initialize pool to make sure db is accessible
      try
      {
        initPool(priority);
      }
      catch (Exception e)
      {
        _log.logError("Error initializing connection pool", e);
        throw new Exception("Error initializing connection pool", e);
      }
    }
  }




  private static class ConnectionPoolBolus {

    public ConnectionPoolImpl _pool;
    public ConnectionMonitorImpl _monitor;
    public boolean _initialized;

    public ConnectionPoolBolus(ConnectionPoolImpl pool, ConnectionMonitorImpl monitor, boolean initialized) {
      _pool = pool;
      _monitor = monitor;
      _initialized = initialized;
    }
  }

  public interface WrappedStatement<T extends Statement> extends Statement
   {
    T getInnermostStatement();
   }
}
