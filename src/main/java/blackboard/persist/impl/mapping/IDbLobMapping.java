package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A mapping whose LOB columns are written through an updatable ResultSet rather than a
 * PreparedStatement.
 */
public interface IDbLobMapping
{
  /**
   * Returns the LOB columns of this mapping.
   *
   * @return the LOB columns
   */
  public String[] getLobColumns();

  /**
   * Retrieve the property value and marshall it into the result set at the supplied starting position.
   *
   * @param container
   * @param rst
   * @param nStartPos
   * @param obj
   * @return
   * @throws SQLException
   * @throws PersistenceException
   */
  public int marshall(Container container, ResultSet rst, int nStartPos, Object obj) throws SQLException, PersistenceException;
}
