package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Base of the searches: a subclass builds the paged query that the search runs.
 */
public abstract class BaseSearch
{
  protected PagedUnmarshallSelectQuery _query = null;

  /**
   * Counts the rows the search matches over all pages, running the count form of its query.
   */
  public int getTotalCount()
  {
    try
    {
      // A search not run yet has no database: the count's text is built with the installation's.
      if (null == _query.getBbDatabase())
      {
        Container container = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getContainer();
        _query.init(((DatabaseContainer) container).getBbDatabase(), container);
      }
      PagedUnmarshallSelectQuery.LoadCountQuery countQuery = _query.getCountQuery();
      countQuery.run();
      Integer count = (Integer) countQuery.getResult();
      return (count == null) ? 0 : count.intValue();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
}
