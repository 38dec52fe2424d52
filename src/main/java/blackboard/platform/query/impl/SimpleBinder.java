package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Binder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds the value as it is, as one parameter.
 */
public class SimpleBinder implements Binder
{
  public void bind(PreparedStatement stmt, BindIndex index, Object obj) throws SQLException
  {
    stmt.setObject(index.getIndex(), obj);
    index.increment();
  }
}
