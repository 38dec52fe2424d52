/*
 * Loads PortfolioPass records through the PortfolioPassDbMap.MAP mapping in three ways: by their
 * own id, by the portfolio they belong to, or all at once. Each lookup has two overloads. One
 * takes the caller's Connection, and the other passes null in its place and forwards to it, so
 * each query is built in one place. Every query is a SimpleSelectQuery on the same map with at
 * most one addWhere condition, handed to the inherited loadObject for one result or loadList for
 * many.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.service.PortfolioPassDbLoader;

import java.sql.Connection;
import java.util.List;

public class PortfolioPassDbLoaderImpl extends NewBaseDbLoader<PortfolioPass> implements PortfolioPassDbLoader
{
  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbLoader#loadById(blackboard.persist.Id)
   */
  public PortfolioPass loadById(Id portfolioPassId) throws KeyNotFoundException, PersistenceException
  {
    // Forwards with a null Connection, so this form and the two-argument form run the same query.
    return loadById(portfolioPassId, null);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public PortfolioPass loadById(Id portfolioPassId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPassDbMap.MAP);
    // Restricts the select to rows whose id equals portfolioPassId, and loadObject then turns the
    // match into a single PortfolioPass.
    query.addWhere("id", portfolioPassId);

    return loadObject(query, con);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbLoader#loadAll()
   */
  public List<PortfolioPass> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbLoader#loadAll(java.sql.Connection)
   */
  public List<PortfolioPass> loadAll(Connection con) throws PersistenceException
  {
    // No where clause is added, so the select spans every row the map covers.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPassDbMap.MAP);
    return loadList(query, con);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbLoader#loadByPortfolioId(blackboard.persist.Id)
   */
  public List<PortfolioPass> loadByPortfolioId(Id portfolioId) throws KeyNotFoundException, PersistenceException
  {
    return loadByPortfolioId(portfolioId, null);
  }


  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbLoader#loadByPortfolioId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<PortfolioPass> loadByPortfolioId(Id portfolioId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPassDbMap.MAP);
    // Matches on portfolioId rather than id, so one portfolio can yield several passes, which is
    // why loadList is used here instead of loadObject.
    query.addWhere("portfolioId", portfolioId);

    return loadList(query, con);
  }
}
