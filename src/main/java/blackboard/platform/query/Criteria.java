package blackboard.platform.query;

import blackboard.platform.query.impl.SimpleJunction;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The conditions of a WHERE or ON clause: every criterion added is joined with AND. Criteria is
 * itself a builder for its default alias, and hands out builders for other aliases of the same
 * query context.
 */
public class Criteria extends CriterionBuilder
{
  private QueryContext _context;
  private Junction _junction = new SimpleJunction("AND");

  public Criteria(QueryContext context, String alias)
  {
    super(alias);
    _context = context;
  }

  public QueryContext getQueryContext()
  {
    return _context;
  }

  /**
   * Only the first alias is used; with none the builder uses the alias of these criteria.
   */
  public CriterionBuilder createBuilder(String... alias)
  {
    return new CriterionBuilder(((alias != null) && (alias.length != 0)) ? alias[0] : getAlias());
  }

  public Criteria add(Criterion c)
  {
    _junction.add(c);
    return this;
  }

  public boolean isEmpty()
  {
    return _junction.isEmpty();
  }

  public String generateSql()
  {
    return _junction.generateSql(this);
  }

  public void bind(PreparedStatement stmt, BindIndex index) throws SQLException
  {
    _junction.bind(stmt, index, this);
  }
}
