/*
 * Wraps a pooled JDBC connection and repairs transaction state that callers leave behind before
 * the connection returns to the pool. It records whether autocommit, read-only or isolation were
 * changed through it, and `setHasPendingCommit` marks work done while autocommit is off. Each
 * statement it creates is wrapped with this connection. On `close` it commits or rolls back
 * forgotten work, then rolls back, restores autocommit, read-only and the original isolation level
 * with warnings, and finally closes the delegate.
 */
package blackboard.db.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.dbcp.DelegatingConnection;

/**
 * Config Setting
 * -------------
 * <markup>
 * bbconfig.database.safetynet.enable=[true|false]
 * bbconfig.database.safetynet.log.enable=[true|false]
 * bbconfig.database.safetynet.reset.connection=[true|false]
 * bbconfig.database.safetynet.autocommit=[true|false]
 * </markup>
 *
 * Enhanced Connection wrapper.
 *
 * <ul>
 *    <li>
 *        Reports when <i>close</i> is called and <i>commit</i> was never called
 *    </li>
 *    <li>
 *        Reports when connection is autocommit was set to <i>false</i> and it is returned back to
 *        connection pool whereas autocommit flag is still <i>false</i>
 *    </li>
 *    <li>
 *        If a statement was executed against database and its <i>commit</i> was never called
 *        when <i>close</i> is called, it will be rolled back
 *    </li>
 *    <li>
 *        Alternatively, it will do the same commit on behalf of the caller.
 *        Config setting <strong>bbconfig.database.safetynet.autocommit</strong> controls this
 *        behavior, and in addition, the commit itself is still reported.
 *    </li>
 *    <li>
 *        Alternatively <strong>bbconfig.database.safetynet.reset.connection</strong> will reset
 *        <ul>
 *            <li>auto commit to <i>true</i></li>
 *            <li>transaction isolation to <i>read committed</i></li>
 *            <li>read-only to <i>false</i></li>
 *        </ul>
 *    </li>
 * </ul>
 *
 * @see SafetyNetConnectionPool
 * @see SafetyNetStatement
 * @see SafetyNetPreparedStatement
 * @see SafetyNetCallableStatement
 */
public class SafetyNetConnection
  extends  DelegatingConnection
{
  /** Log for warning output, or <tt>null</tt> when logging is disabled. */
  private final Log _warningLog;

  /** Controls whether the outstanding commit is flushed when a user is known not to commit changes. */
  private final boolean _autoCommitPendingChanges;
  /**
   * Holds only the last value passed to `setAutoCommit` here. It starts true and is never read
   * from the delegate.
   */
  private boolean _autoCommit = true;
  /**
   * `close` checks forgotten commits and autocommit only when this is set.
   */
  private boolean _autoCommitTouched;
  /**
   * Stays null until the first isolation change and then holds the level in force before it.
   */
  private Integer _originalTransactionIsolation;

  /**
   * Set only by `setHasPendingCommit` while autocommit is off, and cleared by `commit` or
   * `rollback`.
   */
  private boolean _hasPendingCommit;

  private boolean _readOnlyTouched;

  // When set, a missing commit is not reported on close
  private boolean _unitTestTxWrapped;

  public SafetyNetConnection( Connection delegate,
                              boolean logWarnings,
                              boolean autoCommitPendingChanges,
                              boolean resetConnection)
    throws SQLException
  {
    // The reset calls below go straight to the delegate, so none of the wrapper's touched flags
    // are set by them.
    super(delegate);
    _autoCommitPendingChanges = autoCommitPendingChanges;
    _warningLog = logWarnings ? LogServiceFactory.getInstance() : null;
    
    if (resetConnection)
    {
      // Rolling back first discards a leftover transaction. Under JDBC, switching autocommit on
      // mid-transaction would commit it instead.
      delegate.rollback();
      delegate.setAutoCommit(true);
      delegate.setReadOnly(false);
      delegate.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    }
  }

  /**
   * Returns null rather than throwing when the connection is not wrapped, and logs the failure at
   * debug level only while the safety net is enabled.
   */
  public static SafetyNetConnection unwrap(Connection con)
  {
    try
    {
      return con.unwrap(SafetyNetConnection.class);
    }
    catch (Exception e)
    {
      if (SafetyNetConnectionPool.isEnabled())
      {
        LogServiceFactory.getInstance().logDebug("Couldn't unwrap connection" , e);
      }

      return null;
    }
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    _autoCommit = autoCommit;
    _autoCommitTouched = true;
    super.setAutoCommit(autoCommit);
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException
  {
    // Only the first change is recorded. For example, READ_COMMITTED to SERIALIZABLE to
    // REPEATABLE_READ still restores READ_COMMITTED on close.
    if(null==_originalTransactionIsolation)
    {
      _originalTransactionIsolation = getTransactionIsolation();
    }
    super.setTransactionIsolation(level);
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException
  {
    _readOnlyTouched = true;
    super.setReadOnly(readOnly);
  }

  /**
   * Suppresses only the forgotten-commit warning and the automatic commit; the unconditional
   * rollback in `close` still runs.
   */
  public void setUnitTestTxWrapped()
  {
    _unitTestTxWrapped = true;
  }

  @Override
  public void close() throws SQLException
  {
    boolean wasClosed = false;
    
    try
    {
      // A repeated close returns at once, and the `finally` block skips `super.close` because
      // `wasClosed` is true.
      wasClosed = isClosed();
      if (wasClosed)
      {
        return;
      }


      // All three must hold: autocommit was changed here, work is uncommitted, and the connection
      // is not marked as wrapped by a unit test.
      if (_autoCommitTouched && _hasPendingCommit && !_unitTestTxWrapped)
      {
        String msg = _autoCommitPendingChanges ? "Automatically committing." : "Automatically rolling back.";
        logWarning("Caller forgot to commit changes. " + msg);
        
        if (_autoCommitPendingChanges)
        {
          try
          {
            // On success the `commit` override clears `_hasPendingCommit`; a failed commit falls
            // back to `rollback`.
            commit();
          }
          catch (Exception e)
          {
            LogServiceFactory.getInstance().logError("Automatic commit failed" , e);
            rollback();
          }
        }
      }

      try
      {
        // Runs on every close, even after an automatic commit, so no open transaction goes back to
        // the pool. A failure is logged and cleanup continues.
        rollback();
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("Automatic rollback failed" , e);
      }


      if (_autoCommitTouched && !getAutoCommit())
      {
        logWarning("Caller forgot to re-enable autocommit.");
        // This goes through the override, which also updates `_autoCommit`.
        setAutoCommit(true);
      }

      if (_readOnlyTouched && isReadOnly())
      {
        logWarning("Caller forgot to reset the read-only flag.");
        setReadOnly(false);
      }

      if (null!=_originalTransactionIsolation && getTransactionIsolation() != _originalTransactionIsolation.intValue())
      {
        logWarning("Caller forgot to reset the transaction isolation level.");
        // Goes through the override, which leaves the recorded original unchanged because it is
        // already non-null.
        setTransactionIsolation(_originalTransactionIsolation);
      }
    }
    catch (SQLException e)
    {
      // Any `SQLException` during cleanup is logged and the rest of cleanup is skipped, but the
      // `finally` block still closes the delegate.
      String msg = "Unexpected failure while preparing connection to be returned to the pool";
      LogServiceFactory.getInstance().logError(msg, e);
      return;
    }
    finally
    {
      // `wasClosed` stays false if `isClosed` itself threw, so the delegate close is still
      // attempted.
      if (!wasClosed)
      {
        super.close();
      }
    }
  }

  private void logWarning(String msg)
  {
    if (null==_warningLog) { return; }
    // The new `Exception` adds the caller's stack trace, so the log shows where the connection was
    // closed.
    _warningLog.logWarning(msg , new Exception());
  }

  public boolean getHasPendingCommit()
  {
    return _hasPendingCommit;
  }

  public void setHasPendingCommit()
  {
    // Work done while autocommit is on commits itself, so it is ignored. The check uses the
    // tracked `_autoCommit`, not the delegate.
    if (!_autoCommit)
    {
      _hasPendingCommit = true;
    }
  }

  @Override
  public void commit() throws SQLException
  {
    super.commit();
    // Cleared only after the commit succeeds, so a failed commit leaves the work marked pending.
    _hasPendingCommit = false;
  }

  @Override
  public void rollback() throws SQLException
  {
    // Cleared before the rollback, so the flag drops even if the rollback throws.
    _hasPendingCommit = false;
    super.rollback();
  }

  @Override
  public Statement createStatement() throws SQLException
  {
    // Each statement wrapper is handed this wrapper rather than the delegate, as in every create,
    // prepare and call method below.
    return new SafetyNetStatement( this
                                  , super.createStatement());
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return new SafetyNetStatement( this
                                  , super.createStatement( resultSetType
                                                         , resultSetConcurrency));
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return new SafetyNetStatement( this
                                  , super.createStatement( resultSetType
                                                         , resultSetConcurrency
                                                         , resultSetHoldability));
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return new SafetyNetPreparedStatement(this, super.prepareStatement(sql));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return new SafetyNetPreparedStatement( this
                                          , super.prepareStatement( sql
                                                                  , resultSetType
                                                                  , resultSetConcurrency));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return new SafetyNetPreparedStatement( this
                                          , super.prepareStatement( sql
                                                                  , resultSetType
                                                                  , resultSetConcurrency
                                                                  , resultSetHoldability));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
    return new SafetyNetPreparedStatement(this, super.prepareStatement(sql, autoGeneratedKeys));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
    return new SafetyNetPreparedStatement(this, super.prepareStatement(sql, columnIndexes));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    return new SafetyNetPreparedStatement(this, super.prepareStatement(sql, columnNames));
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException
  {
    return new SafetyNetCallableStatement(this, super.prepareCall(sql));
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return new SafetyNetCallableStatement(this, super.prepareCall(sql, resultSetType, resultSetConcurrency));
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return new SafetyNetCallableStatement(this, super.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
  }

  @Override
  public boolean equals(Object obj)
  {
    return super.equals(obj);
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }
}
