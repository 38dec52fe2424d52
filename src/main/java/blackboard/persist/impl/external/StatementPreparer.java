package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An interface that makes it possible for callers to choose their
 * own method for creating a PreparedStatement based on an ExternalQuery.
 * This interface is typically using within an ExternalQuery to provide
 * a seamless way to prepare and bind a statement, rather than relying
 * on the query to define things completely from inside an execute method.
 * 
 * 
 */
public interface StatementPreparer
{
  /**
   * Prepares a PreparedStatement using the parameters of the provided
   * ExternalQueryHelper.
   * 
   * @param helper The ExternalQueryHelper making the call.
   * @param con The Connection to bind against.
   * @return The prepared statement.
   * @throws SQLException for data access errors.
   * @throws PersistenceException for general persistence errors.
   */
  PreparedStatement execute(ExternalQueryHelper helper, Connection con) throws SQLException, PersistenceException;
  
}
