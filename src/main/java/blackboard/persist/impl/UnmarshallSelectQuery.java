package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class for SelectQuery marshall building
 *
 */
public abstract class UnmarshallSelectQuery
    extends SelectQuery
{
  @Override
  protected void processRow(ResultSet rst)
      throws SQLException, PersistenceException
  {
    // When a handler is set, rows are never unmarshalled and addResult is not called.
    if (_crh != null)
    {
      // Eschew marshalling and call the CustomResultHandler
      _crh.process(getContainer(), rst);
    }
    else
    {
      // The unmarshaller is created and initialised from the first row's result set, then reused
      // for every later row.
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }
      
      addResult(_um.unmarshall());      
    }
  }

  /**
   * Specify how to build the marshaller. This needs to be implemented because each concrete child
   * uses different unmarshalling techniques. 
   * @return the unmarshaller.
   */
  protected abstract DbUnmarshaller createUnmarshaller();

  /**
   * Set a handler that processes each row instead of the unmarshaller.
   * @param handler the row handler
   */
  protected void setCustomResultHandler(final CustomResultHandler handler)
  {
    _crh = handler;
  }

  /**
   * This is the actual DbUnmarshaller that will be used by this class on this object
   */
  protected DbUnmarshaller _um = null;

  /**
   * Optional handler that processes rows in place of the unmarshaller
   */
  private CustomResultHandler _crh = null;

  /**
   * Callback that processes each row of the result set itself
   */
  public static interface CustomResultHandler
  {
    void process(Container container, ResultSet rst) throws SQLException;
  }
}
