package blackboard.platform.query;

import blackboard.platform.query.impl.SimpleGroupBy;
import blackboard.platform.query.impl.SimpleOrderBy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Holds the criteria, order and grouping of one query, all resolved through one query context.
 * Each part is created on first use.
 */
public class QuerySupport
{
  private QueryContext _context;
  private Criteria _criteria;
  private OrderBy _orderBy;
  private GroupBy _groupBy;

  public QuerySupport(QueryContext context)
  {
    _context = context;
  }

  public QueryContext getQueryContext()
  {
    return _context;
  }

  public Criteria getCriteria()
  {
    if (_criteria == null)
      _criteria = _context.createCriteria(null);
    return _criteria;
  }

  public OrderBy getOrderBy()
  {
    if (_orderBy == null)
      _orderBy = new SimpleOrderBy(_context);
    return _orderBy;
  }

  public GroupBy getGroupBy()
  {
    if (_groupBy == null)
      _groupBy = new SimpleGroupBy(_context, null);
    return _groupBy;
  }

  public boolean containsCriteria()
  {
    return _criteria != null && !_criteria.isEmpty();
  }

  public boolean containsOrderBy()
  {
    return _orderBy != null && !_orderBy.isEmpty();
  }

  public boolean containsGroupBy()
  {
    return _groupBy != null && !_groupBy.isEmpty();
  }

  /**
   * Appends the WHERE, GROUP BY and ORDER BY clauses that hold anything to the given statement.
   */
  public String generateSql(String sql)
  {
    StringBuilder buf = new StringBuilder(sql);
    if (containsCriteria())
      buf.append(" WHERE ").append(_criteria.generateSql());
    if (containsGroupBy())
      buf.append(" GROUP BY ").append(_groupBy.generateSql());
    if (containsOrderBy())
      buf.append(" ORDER BY ").append(_orderBy.generateSql());
    return buf.toString();
  }

  public void bind(PreparedStatement stmt) throws SQLException
  {
    bind(stmt, new BindIndex());
  }

  public void bind(PreparedStatement stmt, BindIndex index) throws SQLException
  {
    if (containsCriteria())
      _criteria.bind(stmt, index);
  }

  /**
   * Prepares the given statement with this query's clauses appended and its values bound.
   */
  public PreparedStatement prepareStatement(String sql, Connection con) throws SQLException
  {
    PreparedStatement stmt = con.prepareStatement(generateSql(sql));
    try
    {
      bind(stmt);
    }
    catch (SQLException e)
    {
      stmt.close();
      throw e;
    }
    return stmt;
  }

  /**
   * Qualifies each column with the alias, e.g. "u.pk1"; with no alias the columns stay as they
   * are.
   */
  public static String[] aliasColumns(String[] columns, String alias)
  {
    if (alias == null)
      return columns;
    String[] aliased = new String[columns.length];
    for (int i = 0; i < columns.length; i++)
      aliased[i] = alias + '.' + columns[i];
    return aliased;
  }
}
