package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Interface for sharing the processing of results that aggregate
 * data from several distinct queries.
 */
public interface ResultHandler
{
  /**
   * Process the results of the query. The supplied
   * list of parent results provides a means to
   * to maintain state in the case that the handler
   * is processing a result which represents data
   * related to a distinct query.
   *
   * @param selQuery the active query
   * @param rst    the active result set
   * @return list of parent results
   */
  List<Object> processResults(SelectQuery selQuery, ResultSet rst)
      throws SQLException, PersistenceException;
}
