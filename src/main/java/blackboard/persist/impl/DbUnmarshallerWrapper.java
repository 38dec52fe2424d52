/*
 * Forwards init and unmarshall unchanged to a wrapped unmarshaller. A subclass can therefore
 * override either call and still keep the delegate's behaviour for the other.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Delegates the common methods calls to the delegate dBbUnmarshaller.
 */
public class DbUnmarshallerWrapper implements DbUnmarshaller {

  /**
   * Set once by the constructor and used for both calls.
   */
  private DbUnmarshaller _delegate;
  
  public DbUnmarshallerWrapper(DbUnmarshaller delegate) {
    _delegate = delegate;
  }

  @Override
  public void init(Container container, ResultSet rst) {
    _delegate.init(container, rst);
  }

  @Override
  public Object unmarshall() throws SQLException, PersistenceException {
    return _delegate.unmarshall();
  }
  
}
