package blackboard.platform.appserver.service.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Provides data access to manage dead nodes.
 */
public class DeadNodeManagerDAO
{
  /**
   * Get a list of all currently running SQL queries on the PostgreSQL database related
   * to the given node.
   *
   * @param nodeAddress The address of the node to get quries for.
   * @return A list of all currently running SQL queries.
   */
  public static List<PgStatActivityData> getActiveQueriesOnNode(String nodeAddress)
  {
    List<PgStatActivityData> runningQueries = new ArrayList<PgStatActivityData>();
    // Casting the bound text to inet lets it compare with the inet-typed client_addr column, so
    // only sessions opened from that client address are returned. The table itself is
    // PostgreSQL-specific.
    JdbcQueryHelper query = new JdbcQueryHelper("select pid, query_start, query, state, usename, client_addr from pg_stat_activity where client_addr=?::inet;");
    try
    {
      query.setString(1, nodeAddress);
      ResultSet rs = query.executeQuery();
      while (rs.next())
      {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(rs.getTimestamp(2));
        runningQueries.add(new PgStatActivityData(rs.getInt(1), calendar, rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6)));
      }
    }
    catch (SQLException ex)
    {
      // SQL errors are logged rather than thrown. The caller gets whatever rows were read before
      // the failure, possibly none.
      String errorMessage = MessageFormat.format("Exception querying pg_stat_activity for node {0}.", nodeAddress);
      LogServiceFactory.getInstance().logError(errorMessage, ex);
    }
    finally
    {
      query.close();
    }
    return runningQueries;
  }


  /**
   * Cancel the running SQL query given.
   *
   * @param runningQuery Running query to be canceled.
   * @return True if the query was successfully canceled.
   */
  public static boolean cancelRunningQuery(PgStatActivityData runningQuery)
  {
    Connection conn = null;
    ConnectionManager cm = null;
    boolean isSuccessful = false;
    JdbcQueryHelper cancelQuery = null;
    JdbcQueryHelper terminateQuery = null;

    try
    {
      // The connection is taken from the database looked up by the backend's own user name, not
      // from the default one.
      BbDatabase db = BbDatabase.getInstance(runningQuery.getUserName());
      cm = db.getConnectionManager();
      conn = cm.getConnection();

      cancelQuery = new JdbcQueryHelper(conn, "select pg_cancel_backend(?);");
      cancelQuery.setInt(1, runningQuery.getPid());
      ResultSet rs = cancelQuery.executeQuery();
      // pg_cancel_backend returns a single boolean row. If more rows came back, the last one would
      // decide.
      while (rs.next())
      {
        isSuccessful = rs.getBoolean(1);
      }
      // fall back to terminating the backend if cancelling did not succeed
      if (!isSuccessful)
      {
        // This runs on the same connection after a false result only.
        terminateQuery = new JdbcQueryHelper(conn, "select pg_terminate_backend(?);");
        terminateQuery.setInt(1, runningQuery.getPid());
        rs = terminateQuery.executeQuery();
        while (rs.next())
        {
          isSuccessful = rs.getBoolean(1);
        }
      }
    }
    catch (Exception ex)
    {
      // Any exception is logged and swallowed, so callers see only the returned flag.
      String errorMessage = MessageFormat.format("Exception canceling running SQL query {0}.", runningQuery);
      LogServiceFactory.getInstance().logError(errorMessage, ex);
    }
    finally
    {
      // Either helper may still be null when an exception happened before it was created.
      if (cancelQuery != null)
      {
        cancelQuery.close();
      }
      if (terminateQuery != null)
      {
        terminateQuery.close();
      }
      if (conn != null)
      {
        cm.releaseConnection(conn);
      }
    }
    return isSuccessful;
  }
}
