package blackboard.platform.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * One condition of a WHERE or ON clause. The SQL and the bind must walk the values in the same
 * order.
 */
public interface Criterion
{
  public String generateSql(Criteria criteria);

  public void bind(PreparedStatement stmt, BindIndex index, Criteria criteria) throws SQLException;
}
