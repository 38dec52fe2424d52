package blackboard.persist.impl;

import java.sql.Connection;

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
}
