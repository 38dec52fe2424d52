package blackboard.persist.impl.external;

import blackboard.persist.impl.Query;

/**
 * A class used to wrap a Query to make it easier to
 * use it from within a Velocity context.
 * 
 */
public class SqlQueryWrapper
{
  private Query _query = null;
  
  /**
   * A constructor for the SqlQueryWrapper.
   */
  public SqlQueryWrapper(Query query)
  {
    _query = query;
  }
  
  /**
   * Returns the Query being wrapped.
   */
  public Query getQuery()
  {
    return _query;
  }
  
  /**
   * Returns true if the Query's database is Oracle, false otherwise.
   */
  public boolean isOracle()
  {
    // Exposed to templates as $query, so SQL can branch by vendor, for example
    // #if($query.isOracle()).
    return _query.getBbDatabase().isOracle();
  }
  
  /**
   * Returns true if the Query's database is SQL Server, false otherwise.
   */
  public boolean isSqlServer()
  {
    return _query.getBbDatabase().isSqlServer();
  }
}
