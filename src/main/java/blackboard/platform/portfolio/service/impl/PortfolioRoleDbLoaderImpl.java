/*
 * Loads PortfolioRole records through PortfolioRoleDbMap.MAP in three ways: one by its id, all
 * roles of a portfolio, or every role. Each lookup is a pair of overloads, where the
 * Connection-less one passes null to the other, so the query is built only in the two-argument
 * method. That method builds a SimpleSelectQuery on the map, optionally narrows it with one
 * addWhere, and passes it to the inherited loadObject for a single role or loadList for a list.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioRole;
import blackboard.platform.portfolio.service.PortfolioRoleDbLoader;

import java.sql.Connection;
import java.util.List;

public class PortfolioRoleDbLoaderImpl extends NewBaseDbLoader<PortfolioRole> implements PortfolioRoleDbLoader
{

  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbLoader#loadById(blackboard.persist.Id)
   */
  public PortfolioRole loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null Connection so both loadById forms share one query.
    return loadById(id, null);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public PortfolioRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioRoleDbMap.MAP);
    // Equality on "id" targets one role, and loadObject returns it as a single PortfolioRole
    // rather than a list.
    query.addWhere("id", id);

    return loadObject(query, con);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbLoader#loadAll()
   */
  public List<PortfolioRole> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbLoader#loadAll(java.sql.Connection)
   */
  public List<PortfolioRole> loadAll(Connection con) throws PersistenceException
  {
    // Without any addWhere the query is unfiltered and returns all mapped roles.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioRoleDbMap.MAP);
    return loadList(query, con);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbLoader#loadByPortfolioId(blackboard.persist.Id)
   */
  public List<PortfolioRole> loadByPortfolioId(Id portfolioId) throws KeyNotFoundException, PersistenceException
  {
    return loadByPortfolioId(portfolioId, null);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbLoader#loadByPortfolioId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<PortfolioRole> loadByPortfolioId(Id portfolioId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioRoleDbMap.MAP);
    // Filters on "portfolioId", which can match many roles for one portfolio, so the result goes
    // through loadList and comes back as a List.
    query.addWhere("portfolioId", portfolioId);

    return loadList(query, con);
  }
}
