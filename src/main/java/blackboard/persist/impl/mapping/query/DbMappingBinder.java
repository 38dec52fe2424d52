/*
 * Adapts a DbMapping to the query API's Binder. Binding marshalls a value through the mapping and
 * container it was built with, at the current position of a shared BindIndex, then moves that
 * index forward. Persistence failures are turned into SQLException.
 */
package blackboard.persist.impl.mapping.query;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Binder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An implementation of <code>Binder</code> that uses a <code>DbMapping</code> instance to perform the bind.
 */
public class DbMappingBinder implements Binder {
  public DbMappingBinder(DbMapping mapping, Container container) {
    _mapping = mapping;
    _container = container;
  }

  /**
   * @see blackboard.platform.query.Binder#bind(java.sql.PreparedStatement, blackboard.platform.query.BindIndex,
   *      java.lang.Object)
   */
  @Override
  public void bind(PreparedStatement stmt, BindIndex index, Object obj) throws java.sql.SQLException {
    try {
      // Adds the value that marshall returns to the shared index, so that the next binder starts
      // after the positions this mapping used.
      index.increment(_mapping.marshall(_container, stmt, index.getIndex(), obj));
    } catch (PersistenceException e) {
      // Binder.bind may throw only SQLException, so the PersistenceException is wrapped, and its
      // message and cause are kept.
      throw (SQLException)new SQLException(e.getMessage()).initCause(e);
    }
  }

  // Instance Variables
  private final DbMapping _mapping;
  private final Container _container;
}
