package blackboard.platform.reporting.service.birt.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.dbcp.DelegatingConnection;

/**
 * Connection handed to the report engine: the SQL of the report designs is translated by the
 * {@link TokenMapper} for the database behind the connection before it is prepared.
 */
public class ConnectionWrapper extends DelegatingConnection
{
  public ConnectionWrapper(Connection delegate)
  {
    super(delegate);
  }

  private String translate(String sql) throws SQLException
  {
    return TokenMapper.parse(sql, getMetaData());
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return super.prepareStatement(translate(sql));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return super.prepareStatement(translate(sql), resultSetType, resultSetConcurrency);
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException
  {
    return super.prepareCall(translate(sql));
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return super.prepareCall(translate(sql), resultSetType, resultSetConcurrency);
  }
}
