/*
 * Stores one key/value entry for a session by calling the stored procedure session_inds_cr.
 * prepareStatement builds the call and keeps it in a field, and doExecute runs and closes it, so
 * prepareStatement must come before each doExecute. SQL Server and PostgreSQL use a three-argument
 * call; Oracle adds a fourth, integer out parameter.
 */
package blackboard.apps.bb5.session;

import blackboard.db.DbUtil;
import blackboard.persist.impl.Query;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

@Deprecated
class SetSessionRegistryValueQuery extends Query
{
  private int _bbSessionId;
  private String _key;
  private String _value;

  /**
   * This field holds the statement from prepareStatement so doExecute can run it, which ties the
   * two calls to the same instance.
   */
  private CallableStatement _callStmt;

  public SetSessionRegistryValueQuery(int bbSessionId, String key, String value)
  {
    _bbSessionId = bbSessionId;
    _key = key;
    _value = value;
  }

  protected final String getDeleteSql()
  {
    return "delete from session_inds where sesn_session_id=? and ind_name=?";
  }

  protected final String getStoredProcedureSql()
  {
    // The PostgreSQL check compares the type name "pgsql" ignoring case.
    if (_bbDatabase.isSqlServer() || "pgsql".equalsIgnoreCase(_bbDatabase.getDatabaseType()))
    {
      return "{call session_inds_cr( ?, ?, ? )}";
    }
    else
    if (_bbDatabase.isOracle())
    {
      return "{call session_inds_cr( ?, ?, ?, ? )}";
    }
    else
    {
      // Only SQL Server, PostgreSQL and Oracle are handled; any other database fails here.
      throw new RuntimeException("Unsupported Database Type: "
          + _bbDatabase.getDatabaseType());
    }
  }

  @Override
  protected Statement prepareStatement(Connection con)
  throws SQLException
  {

    _callStmt = con.prepareCall(getStoredProcedureSql());
    DbUtil.setInteger(_callStmt, 1, _bbSessionId);
    DbUtil.setString(_callStmt, 2, _key);
    DbUtil.setString(_callStmt, 3, _value);
    // Only the Oracle form declares the fourth placeholder, so the out parameter is registered
    // only in that case.
    if (_bbDatabase.isOracle())
    {
      _callStmt.registerOutParameter(4, Types.INTEGER);
    }

    return _callStmt;
  }

  @Override
  public void doExecute(Connection con)
  throws SQLException
  {
    try
    {
      _callStmt.execute();
    }
    finally
    {
      // The statement is closed even if execute throws, so another run needs a fresh
      // prepareStatement.
      DbUtil.closeStatement(_callStmt);
    }
  }
}
