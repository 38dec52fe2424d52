package blackboard.persist.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The JDBC statement helper of blackboard.platform.gradebook2.impl under the name the persistence
 * code uses for it.
 */
public class JdbcQueryHelper extends blackboard.platform.gradebook2.impl.JdbcQueryHelper
{
  public JdbcQueryHelper(String query)
  {
    super(query);
  }

  public JdbcQueryHelper(Connection con, String query)
  {
    super(con, query);
  }

  public JdbcQueryHelper(Connection con, String query, boolean callable)
  {
    super(con, query, callable);
  }

  public JdbcQueryHelper(ResultSet rs)
  {
    super(rs);
  }

  /**
   * Picks the query text for the running database: the Oracle text on Oracle, otherwise the SQL
   * Server text.
   */
  public JdbcQueryHelper(String sqlServer, String oracle, boolean getGeneratedId)
  {
    super(sqlServer, oracle, getGeneratedId);
  }

  public JdbcQueryHelper(String sqlServer, String oracle)
  {
    super(sqlServer, oracle, false);
  }

  /**
   * Drops the rows added to the batch so far; the statement stays open for the next batch.
   */
  public void clearBatch()
  {
    try
    {
      getStatement().clearBatch();
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs the query and returns the ids in the first column of every row; null values are skipped.
   * The statement is closed.
   */
  @SuppressWarnings("unchecked")
  public <T extends Id> List<T> getAllIds(DataType dataType)
  {
    List<T> ids = new ArrayList<T>();
    try
    {
      executeQuery();
      while (next())
      {
        Id id = getId(1, dataType);
        if (id != null)
        {
          ids.add((T) id);
        }
      }
    }
    finally
    {
      close();
    }
    return ids;
  }
}
