package blackboard.persist.impl;

import blackboard.persist.DataList;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A select whose results are not read at once: they come as a <code>DataList</code> over the open
 * result set, unmarshalled row by row. The list, not the query, closes the statement.
 */
public abstract class DataListSelectQuery<E> extends Query
{
  private final DbUnmarshaller _unmarshaller;
  private ResultSet _rst = null;
  private DataList<E> _results = null;

  public DataListSelectQuery(DbUnmarshaller unmarshaller)
  {
    _unmarshaller = unmarshaller;
  }

  public DbUnmarshaller getUnmarshaller()
  {
    return _unmarshaller;
  }

  public ResultSet getRst()
  {
    return _rst;
  }

  public DataList<E> getResults()
  {
    return _results;
  }

  @Override
  protected void doExecute(Connection con) throws SQLException, PersistenceException
  {
    _rst = ((PreparedStatement) getStatementHandle()).executeQuery();
    _results = new ResultSetDataList<E>(this);
  }

  /**
   * Leaves the statement open after the run: the result set behind the list needs it, and the
   * list's close() closes both.
   */
  @Override
  public void close()
  {
  }
}
