/*
 * Assembles a select from four abstract clause builders and, when paging is on, wraps it so only
 * one page of rows comes back, using ROWNUM on Oracle and ROW_NUMBER otherwise. Any bind values
 * the clause builders add to _bindList go in first; prepareStatement resets that list, builds the
 * SQL and then binds the list in order, so the page limits are bound last. getCountQuery builds an
 * unsorted, unpaged count query over a freshly reset list.
 */
package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.CharacterEscaping;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PagedUnmarshallSelectQuery extends UnmarshallSelectQuery
{
  private static final int DEFAULT_PAGE = 1;
  private static final int DEFAULT_PAGE_SIZE = 25;

  private int _currentPage = DEFAULT_PAGE;
  private int _pageSize = DEFAULT_PAGE_SIZE;
  private boolean _usePaging = false;

  protected List<Object> _bindList = new ArrayList<Object>();
  protected String _sort;
  protected boolean _ascending = true;

  public PagedUnmarshallSelectQuery()
  {
  }

  public void setSort(String sortCol)
  {
    _sort = sortCol;
  }

  public void setAscending(boolean isAscending)
  {
    _ascending = isAscending;
  }

  public boolean isUsePaging()
  {
    return _usePaging;
  }

  public void setUsePaging(boolean usePaging)
  {
    this._usePaging = usePaging;
  }

  public void setCurrentPage(int currentPage)
  {
    // Values below 1 fall back to page 1, so the row range computed for paging never starts below
    // row 1.
    if (currentPage < 1)
    {
      _currentPage = DEFAULT_PAGE;
    }
    else
    {
      _currentPage = currentPage;
    }
  }

  public void setPageSize(int pageSize)
  {
    // Sizes below 1 fall back to 25 rows.
    if (pageSize < 1)
    {
      _pageSize = DEFAULT_PAGE_SIZE;
    }
    else
    {
      _pageSize = pageSize;
    }
  }

  protected abstract String generateOrderByClause();
  protected abstract String generateWhereClause();
  protected abstract String generateSelectColumns();
  protected abstract String generateFromClause();

  private String getQueryWithoutSorting()
  {
    StringBuilder sql = new StringBuilder();

    // The parts are joined without separators, so each generator must supply its own leading
    // keyword and spacing.
    sql.append(generateSelectColumns()).append(generateFromClause()).append(generateWhereClause());

    return sql.toString();
  }

  private String getQuery()
  {
    StringBuilder sql = new StringBuilder();
    sql.append(getQueryWithoutSorting()).append(generateOrderByClause());
    return sql.toString();
  }

  protected String getQueryWithPaging()
  {
    // Both bounds are inclusive. For example, page 3 with size 25 gives minRow = 2 * 25 + 1 = 51
    // and maxRow = 3 * 25 = 75.
    int minRow = ((_currentPage - 1) * _pageSize) +1;
    int maxRow = _currentPage * _pageSize;

    String sql;

    // paging for oracle
    if (_bbDatabase.isOracle())
    {
      //Wrap the original query to keep only rows with minRow <= rnum <= maxRow
      sql = String.format("SELECT * FROM ( SELECT V1.*, ROWNUM rnum FROM ( %s ) V1 WHERE ROWNUM <= ? ) WHERE rnum >= ?",
          getQuery());
    }

    // paging for sql server
    else
    {
      // Here the sort goes inside ROW_NUMBER in the inner query as the column ROWNUM, and the
      // outer filter keeps rows up to maxRow, then numbers them again and keeps rnum from minRow
      // on.
      sql = String.format("SELECT * FROM(SELECT *, ROW_NUMBER() OVER(ORDER BY ROWNUM) AS rnum FROM( %s ) AS V WHERE v.ROWNUM <= ?) AS V1 WHERE V1.rnum >= ?",
          getQueryForMssqlPaging());
    }

    // Added after any clause values, in placeholder order: the upper limit comes first in both
    // wrappers and the lower limit second.
    _bindList.add(maxRow);
    _bindList.add(minRow);

    return sql;
  }

  private String getQueryForMssqlPaging()
  {
    StringBuilder sql = new StringBuilder();

    // generateOrderByClause is used both after the where clause and inside OVER(...), so it must
    // return a full ORDER BY clause that is valid in both places.
    sql.append(generateSelectColumns()).append(",ROW_NUMBER() OVER(").append(generateOrderByClause()).append(") AS ROWNUM").append(generateFromClause())
        .append(generateWhereClause());

    return sql.toString();
  }

  @Override
  protected Statement prepareStatement(Connection con)
      throws SQLException, PersistenceException
  {
    // Reset before the SQL is generated, so values from an earlier run do not pile up; the
    // builders and the paging wrapper then refill it in placeholder order.
    _bindList = new ArrayList<Object>();
    PreparedStatement stmt = null;
    if (_usePaging)
    {
      stmt = con.prepareStatement(getQueryWithPaging());
    }
    else
    {
      stmt = con.prepareStatement(getQuery());
    }

    bindParameters(stmt, _bindList, _bbDatabase);
    return stmt;
  }

  public LoadCountQuery getCountQuery()
  {
    // The count query keeps this list object, and a later prepareStatement assigns a new list, so
    // running the main query does not change the count query's binds.
    _bindList = new ArrayList<Object>();
    String query = getQueryWithoutSorting();
    return new LoadCountQuery(query, _bindList);
  }

  public static class LoadCountQuery extends SelectQuery
  {
    private String _queryToCount;
    private List<Object> _bindList;

    public LoadCountQuery(String queryToCount, List<Object> bindList)
    {
      this._queryToCount = queryToCount;
      this._bindList= bindList;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // The count query returns a single row whose first column is the total.
      addResult(rst.getInt(1));
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Counts the rows of the unsorted, unpaged query, run as a subquery aliased oq.
      String countQuery = String.format("SELECT count(1) cnt FROM ( %s ) oq", _queryToCount);

      PreparedStatement stmt = con.prepareStatement(countQuery);
      bindParameters(stmt, _bindList, _bbDatabase);
      return stmt;
    }
  }

  private static void bindParameters(PreparedStatement stmt, List<Object> bindList, BbDatabase bbDatabase) throws SQLException
  {
    int i = 1;
    for (Object o : bindList)
    {
      // String values are escaped with CharacterEscaping and then bound as national strings, with
      // the Oracle flag chosen from the database.
      if (o instanceof String)
      {
        //escape the value
        String val = CharacterEscaping.escape((String)o);
        DbUtil.setNString(stmt, i, val, bbDatabase.isOracle());
      }
      else
      {
        bindParameter(stmt, o, i, bbDatabase.isOracle());
      }
      // JDBC parameter indexes start at 1 and follow the list order.
      i++;
    }
  }

  private static void bindParameter(PreparedStatement stmt, Object o, int i, boolean isOracle) throws SQLException
  {
    if (o instanceof Id)
    {
      Bb5Util.setId(stmt, i, (Id)o);
    }
    else if (o instanceof Date)
    {
      // Any java.util.Date, including subclasses, is bound as a timestamp that keeps its
      // milliseconds.
      DbUtil.setTimestamp(stmt, i, new Timestamp(((Date)o).getTime()));
    }
    else if (o instanceof String)
    {
      DbUtil.setNString(stmt, i, (String)o, isOracle);
    }
    else
    {
      // Everything else, including the Integer page limits, is passed to setObject.
      stmt.setObject(i, o);
    }
  }
}
