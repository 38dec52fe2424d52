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
   * Only the first alias is used; with none the builder has no alias, and the query context finds
   * each name in the first map that has it (a join's conditions may name columns of both maps).
   */
  public CriterionBuilder createBuilder(String... alias)
  {
    return new CriterionBuilder(((alias != null) && (alias.length != 0)) ? alias[0] : null);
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
