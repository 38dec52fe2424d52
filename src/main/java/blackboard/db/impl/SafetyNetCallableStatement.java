package blackboard.db.impl;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbcp.DelegatingCallableStatement;

/**
 * Callable statement of a <code>SafetyNetConnection</code>: every execution marks the connection as
 * holding changes to commit, so that closing it without a commit is caught.
 *
 * @see SafetyNetConnection
 */
public class SafetyNetCallableStatement
  extends DelegatingCallableStatement
{
  private final SafetyNetConnection _connection;

  public SafetyNetCallableStatement(SafetyNetConnection connection, CallableStatement delegate)
  {
    super(connection, delegate);
    _connection = connection;
  }

  @Override
  public ResultSet executeQuery() throws SQLException
  {
    _connection.setHasPendingCommit();
    return super.executeQuery();
  }

  @Override
  public int executeUpdate() throws SQLException
  {
    _connection.setHasPendingCommit();
    return super.executeUpdate();
  }

  @Override
  public boolean execute() throws SQLException
  {
    _connection.setHasPendingCommit();
    return super.execute();
  }

  @Override
  public int[] executeBatch() throws SQLException
  {
    _connection.setHasPendingCommit();
    return super.executeBatch();
  }
}
