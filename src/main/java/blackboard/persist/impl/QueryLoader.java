package blackboard.persist.impl;

import blackboard.base.BbList;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

import java.sql.Connection;
import java.util.List;

/**
 * Convenience class to call the internal loader calls with some unique
 * parameters. This allows us to encapsulate code to be reused but propagate
 * different exceptions.
 */
public class QueryLoader<E>
{
  /**
   * Gives access to the loader's protected final methods from this package, using a raw loader
   * type. The result casts are unchecked.
   */
  public BbList<E> loadList(NewBaseDbLoader loader, SelectQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loader.loadList(query, con);
  }

  public E loadObject(NewBaseDbLoader loader, SelectQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Throws KeyNotFoundException when the query finds no object.
    return (E)loader.loadObject(query, con);
  }

  public List<E> getResults(SelectQuery query)
  {
    return query.getResults();
  }

  /**
   * Executes a query and returns a list of results. If there is a persistence exception thrown
   * during the query, this method will throw a runtime version of the exception.
   * @param query
   * @return type-safe list of results
   */
  public List<E> executeListQuery(SelectQuery query)
  {
    // Runs without a connection, so one is taken from the connection manager and released
    // afterwards.
    try
    {
      query.run();
      return getResults(query);
    }
    catch (PersistenceException e)
    {
      // The checked exception becomes an unchecked one, with the original kept as its cause.
      throw new PersistenceRuntimeException(e);
    }
  }
}
