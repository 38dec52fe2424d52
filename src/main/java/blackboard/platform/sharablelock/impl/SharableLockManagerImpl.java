/*
 * Runs caller-supplied work while a database-held lock, shared or exclusive, is held on a named
 * resource. Both public methods pass into performLockWork, which borrows the default connection
 * and calls a seize stored procedure through SeizeQuery to get a lock id. It runs the work only
 * when that id is nonzero. It then returns the connection and calls the release procedure for any
 * nonzero id.
 */
package blackboard.platform.sharablelock.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.impl.SimpleProcedureQuery;
import blackboard.platform.sharablelock.SharableLockManager;
import blackboard.platform.sharablelock.SharableLockWork;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class SharableLockManagerImpl implements SharableLockManager
{
  private static final String POLLING_INTERVAL = "polling_interval";
  private static final String RESOURCE_NAME = "resource_name";

  private static final String SHARABLE_LOCK_RELEASE = "sharable_lock_release";
  private static final String SHARABLE_LOCK_SEIZE_SHARED = "sharable_lock_seize_shared";
  private static final String SHARABLE_LOCK_SEIZE_EXCLUSIVE = "sharable_lock_seize_exclusive";

  private static final String LOCK_ID = "lock_id";

  @Override
  public boolean performExclusiveLockWork(String resourceName, int pollingInterval, SharableLockWork work)
  {
    return performLockWork(SHARABLE_LOCK_SEIZE_EXCLUSIVE, resourceName, pollingInterval, work);
  }

  @Override
  public boolean performSharedLockWork(String resourceName, int pollingInterval, SharableLockWork work)
  {
    return performLockWork(SHARABLE_LOCK_SEIZE_SHARED, resourceName, pollingInterval, work);
  }

  private boolean performLockWork(String sprocName, String resourceName, int pollingInterval, SharableLockWork work)
  {
    // The polling interval must lie between 0 and 60 inclusive, but this check fires only when
    // assertions are enabled.
    assert (pollingInterval > -1 && pollingInterval < 61);

    // Zero doubles as "no lock held", so the finally block skips the release when seizing returned
    // 0 or threw before assigning.
    int lockId = 0;
    Connection con = null;
    try
    {
      con = ConnectionManager.getDefaultConnection();
      lockId = seizeLock(sprocName, resourceName, pollingInterval, con);
      // A zero id means the lock was not granted; the work is skipped and false is returned, so a
      // caller cannot tell a denial from a finished run by exceptions alone.
      if (lockId == 0)
      {
        return false;
      }

      work.run();

    }
    catch (Exception e)
    {
      // Failures from getting the connection, seizing or the work itself are logged and rethrown
      // unchecked; the finally block still returns the connection and releases any held lock.
      LogServiceFactory.getInstance().logError("Error performing locked work for " + resourceName, e);
      throw new RuntimeException(e);
    }
    finally
    {
      if (null != con)
      {
        ConnectionManager.releaseDefaultConnection(con);
      }
      // releaseLock takes no connection argument, so it can run after the connection is returned.
      // If it throws here, its exception replaces any exception thrown above.
      if (lockId != 0)
      {
        releaseLock(lockId);
      }
    }
    return true;
  }

  private int seizeLock(String sprocName, String resourceName, int pollingInterval, Connection con)
      throws PersistenceException
  {
    // The query stores the procedure's output in _lockId during processResults, and the outer
    // class reads that private field directly.
    SeizeQuery q = new SeizeQuery(sprocName, resourceName, pollingInterval);
    q.run(con);

    return q._lockId;
  }

  private void releaseLock(int lockId)
  {
    SimpleProcedureQuery q = new SimpleProcedureQuery(SHARABLE_LOCK_RELEASE);
    q.addInputParameter(new DbIntegerMapping("",LOCK_ID, DbMapping.Use.INPUT, DbMapping.Use.NONE, false), Integer.valueOf(lockId));
    try
    {
      q.run();
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Error while releasing sharable lock for " + lockId, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Calls the named seize procedure with two inputs, the resource name and the polling interval,
   * and one integer output, the lock id.
   */
  private class SeizeQuery extends StoredProcedureQuery
  {
    private final String _resourceName;
    private final int _pollingInterval;
    private int _lockId;

    public SeizeQuery(String sprocName, String resourceName, int pollingInterval)
    {
      super(sprocName);
      addInputParameter(RESOURCE_NAME);
      addInputParameter(POLLING_INTERVAL);
      addOutputParameter(LOCK_ID);
      _resourceName = resourceName;
      _pollingInterval = pollingInterval;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // Parameters are bound by the positions registered in the constructor, so the names used
      // here must match the ones added there.
      DbUtil.setString(stmt, getColumnPosition(RESOURCE_NAME), this._resourceName);
      DbUtil.setInteger(stmt, getColumnPosition(POLLING_INTERVAL), this._pollingInterval);
      stmt.registerOutParameter(getColumnPosition(LOCK_ID), Types.INTEGER);
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException
    {
      _lockId = stmt.getInt(getColumnPosition(LOCK_ID));
    }

    @Override
    public boolean getUseResultSet()
    {
      // The procedure returns its result only through the output parameter, not through a result
      // set.
      return false;
    }
  }
}
