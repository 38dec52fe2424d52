/*
 * Keeps the container and result set given to init and hands them to subclasses through protected
 * getters. Both stay null until init is called, and a later init replaces both.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;

import java.sql.ResultSet;

public abstract class 
  AbstractDbUnmarshaller
  implements DbUnmarshaller
{
  public
    AbstractDbUnmarshaller()
  {
  }

  public void
    init(Container container, ResultSet rst)
  {
    _container = container;
    _resultSet = rst;
  }

  protected Container
    getContainer()
  {
    return _container;
  }

  protected ResultSet
    getResultSet()
  {
    return _resultSet;
  }

  private ResultSet     _resultSet = null;
  private Container     _container = null;
}
