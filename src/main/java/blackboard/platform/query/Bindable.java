package blackboard.platform.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A part of a query that has parameters of its own to bind.
 */
public interface Bindable
{
  public void bind(PreparedStatement stmt, BindIndex index) throws SQLException;
}
