package blackboard.platform.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A SELECT that stands as a value inside the criteria of another query.
 */
public interface Subquery
{
  public String generateSql(Criteria criteria);

  public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException;
}
