package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * Base of the rubric managers: runs their database transactions.
 */
public abstract class BaseRubricManager
{
  protected BaseRubricManager()
  {
  }

  /**
   * Runs the transaction on the given connection, or on a connection of its own when none is
   * given. A validation failure is reported as a PersistenceException.
   */
  protected void runTransaction( DatabaseTransaction tx, Connection con ) throws PersistenceException
  {
    try
    {
      ConnectionManager.getDefaultInstance().performTransaction( tx, con );
    }
    catch ( ValidationException v )
    {
      throw new PersistenceException( "Validation exception in: " + tx.getName(), v );
    }
  }
}
