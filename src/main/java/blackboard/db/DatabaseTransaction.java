package blackboard.db;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * A unit of work that <code>ConnectionManager.performTransaction</code> runs on one connection and
 * commits or rolls back as a whole. A subclass may leave what it produced in <code>_result</code>.
 */
public abstract class DatabaseTransaction
{
  private String _name;

  protected Object _result = null;

  public DatabaseTransaction(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public Object getResult()
  {
    return _result;
  }

  /**
   * Does the work of the transaction on the given connection; the connection must not be closed,
   * committed or rolled back here.
   */
  public abstract void run(Connection con) throws PersistenceException, ValidationException;
}
