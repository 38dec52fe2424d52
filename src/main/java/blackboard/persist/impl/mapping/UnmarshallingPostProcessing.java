package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Interface which defines unmarshalling post processing.
 *
 *
 */
public interface UnmarshallingPostProcessing
{
  /**
   * Called after an object has been unmarshalled, so that further values can be
   * loaded onto it from the result set.
   *
   * @param o
   * @param container
   * @param rst
   * @throws SQLException
   * @throws PersistenceException
   */
  public void unmarshallingPostProcessing(Object o, Container container, ResultSet rst)
  throws SQLException, PersistenceException;
}
