package blackboard.platform.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds one value of a field to a statement at the given index and advances the index past the
 * parameters it used.
 */
public interface Binder
{
  public void bind(PreparedStatement stmt, BindIndex index, Object obj) throws SQLException;
}
