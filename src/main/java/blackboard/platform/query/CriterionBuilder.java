/*
 * Builds Criterion objects that render their SQL and bind their parameters against a Criteria,
 * asking its query context for the columns and the binder of each named field. A field may map to
 * several columns: comparisons and null tests then apply to every column, joined with AND, while
 * Like, Between and In use only the first. Reference values render as columns and bind nothing,
 * and Subquery values render and bind their own SELECT, which keeps the SQL text and the binds in
 * step.
 */
package blackboard.platform.query;

import blackboard.platform.query.impl.SimpleJunction;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Creates criteria on the fields of one alias. A value is bound through the binder of its field;
 * a <code>Reference</code> value stands for the columns of another field and a
 * <code>Subquery</code> value for its SELECT.
 */
public class CriterionBuilder
{
  /**
   * Null when the builder was made by createBuilder with no alias; the query context then resolves
   * each name by itself.
   */
  private String _alias;

  public CriterionBuilder(String alias)
  {
    _alias = alias;
  }

  public String getAlias()
  {
    return _alias;
  }

  public Criterion equal(String name, Object value)
  {
    return new Comparison(_alias, name, "=", value);
  }

  public Criterion notEqual(String name, Object value)
  {
    return new Comparison(_alias, name, "<>", value);
  }

  public Criterion greaterThan(String name, Object value)
  {
    return new Comparison(_alias, name, ">", value);
  }

  public Criterion greaterThanEqual(String name, Object value)
  {
    return new Comparison(_alias, name, ">=", value);
  }

  public Criterion lessThan(String name, Object value)
  {
    return new Comparison(_alias, name, "<", value);
  }

  public Criterion lessThanEqual(String name, Object value)
  {
    return new Comparison(_alias, name, "<=", value);
  }

  public Criterion like(String name, Object value)
  {
    return like(name, value, false);
  }

  public Criterion like(String name, Object value, boolean caseInsensitive)
  {
    return like(name, value, caseInsensitive, false);
  }

  /**
   * A case-insensitive match compares the lower-cased column with the lower-cased pattern. LIKE
   * also applies to large text columns, so onLob changes nothing in the SQL.
   */
  public Criterion like(String name, Object value, boolean caseInsensitive, boolean onLob)
  {
    return new Like(_alias, name, value, caseInsensitive);
  }

  public Criterion isNull(String name)
  {
    return new NullTest(_alias, name, " IS NULL");
  }

  public Criterion isNotNull(String name)
  {
    return new NullTest(_alias, name, " IS NOT NULL");
  }

  public Criterion clobIsNotNull(String name)
  {
    return new ClobNotNull(_alias, name);
  }

  public Criterion between(String name, Object low, Object high)
  {
    return new Between(_alias, name, low, high);
  }

  public Criterion in(String name, Object... values)
  {
    // An Object[] argument is spread into the values themselves, which is how the content handler
    // module passes ids.toArray().
    return new In(_alias, name, values);
  }

  public Criterion not(Criterion c)
  {
    return new Not(c);
  }

  public Junction and(Criterion... criteria)
  {
    // The junction holds the criteria and joins their SQL with the given word.
    return new SimpleJunction("AND", criteria);
  }

  public Junction or(Criterion... criteria)
  {
    return new SimpleJunction("OR", criteria);
  }

  /**
   * The SQL of a value: the columns of a reference, the SELECT of a subquery, else one parameter
   * per column of the field.
   */
  private static String[] valueSql(Criteria criteria, Object value, int columnCount)
  {
    // For example, a plain value on a two-column field gives {"?", "?"}; a reference gives the
    // referenced field's columns, and a subquery gives one parenthesised SELECT.
    String[] sql;
    if (value instanceof Reference)
    {
      Reference ref = (Reference) value;
      sql = criteria.getQueryContext().getColumns(ref.getAlias(), ref.getName());
    }
    else if (value instanceof Subquery)
    {
      sql = new String[] { "(" + ((Subquery) value).generateSql(criteria) + ")" };
    }
    else
    {
      sql = new String[columnCount];
      for (int i = 0; i < columnCount; i++)
        sql[i] = "?";
    }
    return sql;
  }

  private static void bindValue(PreparedStatement stmt, BindIndex index, Criteria criteria, String alias,
                                String name, Object value) throws SQLException
  {
    // A reference is column text already written into the SQL, so it takes no parameter and leaves
    // the index where it is.
    if (value instanceof Reference)
      return;
    // A subquery binds its own parameters; any other value goes to the binder of this criterion's
    // field, looked up by its alias and name, which also advances the index.
    if (value instanceof Subquery)
      ((Subquery) value).bind(stmt, index, criteria);
    else
      criteria.getQueryContext().getBinder(alias, name).bind(stmt, index, value);
  }

  /**
   * Joins one text per column with AND, inside parentheses when there is more than one.
   */
  private static String joinColumns(String[] parts)
  {
    // A single column is returned bare; for example, {"a = ?", "b = ?"} becomes "(a = ? AND b =
    // ?)".
    if (parts.length == 1)
      return parts[0];
    StringBuilder buf = new StringBuilder("(");
    for (int i = 0; i < parts.length; i++)
    {
      if (i > 0)
        buf.append(" AND ");
      buf.append(parts[i]);
    }
    return buf.append(')').toString();
  }

  private static class Comparison implements Criterion
  {
    private String _alias;
    private String _name;
    private String _op;
    private Object _value;

    Comparison(String alias, String name, String op, Object value)
    {
      _alias = alias;
      _name = name;
      _op = op;
      _value = value;
    }

    public String generateSql(Criteria criteria)
    {
      String[] columns = criteria.getQueryContext().getColumns(_alias, _name);
      String[] values = valueSql(criteria, _value, columns.length);
      String[] parts = new String[columns.length];
      // Each column is paired with the value text at the same position, and when the value gives
      // fewer texts, as a reference to a one-column field does, its last text is reused; a plain
      // value on columns a and b with "=" gives "(a = ? AND b = ?)".
      for (int i = 0; i < columns.length; i++)
        parts[i] = columns[i] + " " + _op + " " + values[Math.min(i, values.length - 1)];
      return joinColumns(parts);
    }

    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
    {
      // Only the value is bound, since the column names themselves carry no parameters.
      bindValue(stmt, index, criteria, _alias, _name, _value);
    }
  }

  private static class Like implements Criterion
  {
    private String _alias;
    private String _name;
    private Object _value;
    private boolean _caseInsensitive;

    Like(String alias, String name, Object value, boolean caseInsensitive)
    {
      _alias = alias;
      _name = name;
      _value = value;
      _caseInsensitive = caseInsensitive;
    }

    public String generateSql(Criteria criteria)
    {
      // Only the first column of the field is matched, and a reference value contributes only its
      // first column.
      String column = criteria.getQueryContext().getColumns(_alias, _name)[0];
      String value = valueSql(criteria, _value, 1)[0];
      // For example, column c with a plain value gives "LOWER(c) LIKE LOWER(?)"; the bound pattern
      // is not changed, so any wildcards must already be in the value.
      if (_caseInsensitive)
        return "LOWER(" + column + ") LIKE LOWER(" + value + ")";
      return column + " LIKE " + value;
    }

    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
    {
      bindValue(stmt, index, criteria, _alias, _name, _value);
    }
  }

  private static class NullTest implements Criterion
  {
    private String _alias;
    private String _name;
    private String _test;

    NullTest(String alias, String name, String test)
    {
      _alias = alias;
      _name = name;
      _test = test;
    }

    public String generateSql(Criteria criteria)
    {
      String[] columns = criteria.getQueryContext().getColumns(_alias, _name);
      String[] parts = new String[columns.length];
      // The test text starts with a space, giving for example "c IS NULL"; on a two-column field
      // IS NOT NULL becomes "(a IS NOT NULL AND b IS NOT NULL)", so every column must pass.
      for (int i = 0; i < columns.length; i++)
        parts[i] = columns[i] + _test;
      return joinColumns(parts);
    }

    /**
     * A null test has no parameters, so the index is left as it is.
     */
    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria)
    {
    }
  }

  /**
   * A large text column counts as set when it holds at least one character; the length function
   * is the database's own.
   */
  private static class ClobNotNull implements Criterion
  {
    private String _alias;
    private String _name;

    ClobNotNull(String alias, String name)
    {
      _alias = alias;
      _name = name;
    }

    public String generateSql(Criteria criteria)
    {
      String column = criteria.getQueryContext().getColumns(_alias, _name)[0];
      switch (criteria.getQueryContext().getDatabaseType())
      {
        case Oracle:
          return "DBMS_LOB.GETLENGTH(" + column + ") > 0";
        case SqlServer:
          return "DATALENGTH(" + column + ") > 0";
        // Any other database type uses LENGTH.
        default:
          return "LENGTH(" + column + ") > 0";
      }
    }

    /**
     * There are no parameters to bind.
     */
    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria)
    {
    }
  }

  private static class Between implements Criterion
  {
    private String _alias;
    private String _name;
    private Object _low;
    private Object _high;

    Between(String alias, String name, Object low, Object high)
    {
      _alias = alias;
      _name = name;
      _low = low;
      _high = high;
    }

    public String generateSql(Criteria criteria)
    {
      String column = criteria.getQueryContext().getColumns(_alias, _name)[0];
      // For example, column d with plain bounds gives "d BETWEEN ? AND ?".
      return column + " BETWEEN " + valueSql(criteria, _low, 1)[0] + " AND " + valueSql(criteria, _high, 1)[0];
    }

    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
    {
      // The low value is bound first and then the high value, the order of their placeholders in
      // the SQL.
      bindValue(stmt, index, criteria, _alias, _name, _low);
      bindValue(stmt, index, criteria, _alias, _name, _high);
    }
  }

  /**
   * A subquery among the values gives its SELECT in place of a parameter; an empty list matches
   * nothing.
   */
  private static class In implements Criterion
  {
    private String _alias;
    private String _name;
    private Object[] _values;

    In(String alias, String name, Object[] values)
    {
      _alias = alias;
      _name = name;
      // A null array is treated as an empty one.
      _values = values == null ? new Object[0] : values;
    }

    public String generateSql(Criteria criteria)
    {
      // With no values the condition is always false, and the bind loop below runs zero times.
      if (_values.length == 0)
        return "1 = 0";
      String column = criteria.getQueryContext().getColumns(_alias, _name)[0];
      StringBuilder buf = new StringBuilder(column).append(" IN (");
      for (int i = 0; i < _values.length; i++)
      {
        if (i > 0)
          buf.append(", ");
        // A subquery's SELECT is appended as it is, without the parentheses valueSql adds; each
        // plain value gets one placeholder, so {5, 8} gives "c IN (?, ?)".
        if (_values[i] instanceof Subquery)
          buf.append(((Subquery) _values[i]).generateSql(criteria));
        else
          buf.append(valueSql(criteria, _values[i], 1)[0]);
      }
      return buf.append(')').toString();
    }

    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
    {
      // Values are bound in array order, matching their placeholders in the SQL.
      for (Object value : _values)
        bindValue(stmt, index, criteria, _alias, _name, value);
    }
  }

  private static class Not implements Criterion
  {
    private Criterion _criterion;

    Not(Criterion criterion)
    {
      _criterion = criterion;
    }

    public String generateSql(Criteria criteria)
    {
      // The wrapped SQL is parenthesised so that NOT covers a whole OR junction and not just its
      // first term.
      return "NOT (" + _criterion.generateSql(criteria) + ")";
    }

    public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException
    {
      // NOT adds no parameters of its own, so the wrapped criterion's binds are used unchanged.
      _criterion.bind(stmt, index, criteria);
    }
  }
}
