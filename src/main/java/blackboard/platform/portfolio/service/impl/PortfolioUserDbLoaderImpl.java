/*
 * Loads PortfolioUser records by building select queries against PortfolioUserDbMap.MAP and
 * handing them to the inherited loadObject or loadList. Each lookup comes in two forms. One takes
 * a Connection and holds the query logic; the other forwards null as the connection. Most lookups
 * filter only on columns of the portfolio user table. The user-and-type lookup inner-joins the
 * portfolio table so it can also filter on the portfolio's basic flag.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioUser;
import blackboard.platform.portfolio.service.PortfolioUserDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.sql.Connection;
import java.util.List;

public class PortfolioUserDbLoaderImpl extends NewBaseDbLoader<PortfolioUser> implements PortfolioUserDbLoader
{
  /**
   * These table aliases name the tables both in addJoin and in the criteria builders, so the two
   * uses must stay in step for columns to resolve to the right table.
   */
  public static final String PORTFOLIO_USER_ALIAS = "a";
  public static final String PORTFOLIO_ALIAS = "p";

  /** @see PortfolioUserDbLoader#loadById(Id) */
  public PortfolioUser loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /** @see PortfolioUserDbLoader#loadById(Id, Connection) */
  public PortfolioUser loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserDbMap.MAP);
    // The string names a property of PortfolioUserDbMap.MAP, and the query matches the row whose
    // id equals the given Id.
    query.addWhere("id", id);
    return loadObject(query, con);
  }

  /** @see PortfolioUserDbLoader#loadAll() */
  public List<PortfolioUser> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  /** @see PortfolioUserDbLoader#loadAll(Connection) */
  public List<PortfolioUser> loadAll(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserDbMap.MAP);
    // With no where clause added, every portfolio user row is selected.
    return loadList(query, con);
  }

  /** @see PortfolioUserDbLoader#loadByPortfolioId(Id) */
  public List<PortfolioUser> loadByPortfolioId(Id portfolioId) throws PersistenceException
  {
    return loadByPortfolioId(portfolioId, null);
  }

  /** @see PortfolioUserDbLoader#loadByPortfolioId(Id, Connection) */
  public List<PortfolioUser> loadByPortfolioId(Id portfolioId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserDbMap.MAP);
    query.addWhere("portfolioId", portfolioId);
    return loadList(query, con);
  }

  /** @see PortfolioUserDbLoader#loadByPortfolioIdAndUserId(Id, Id, Connection) */
  public PortfolioUser loadByPortfolioIdAndUserId(Id portfolioId, Id userId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserDbMap.MAP);
    query.addWhere("portfolioId", portfolioId);
    // Both conditions go on the same query, so a row must match the portfolio and the user, and
    // the result is read as a single object.
    query.addWhere("userId", userId);
    return loadObject(query, con);
  }

  /** @see PortfolioUserDbLoader#loadByPortfolioIdAndUserId(Id, Id) */
  public PortfolioUser loadByPortfolioIdAndUserId(Id portfolioId, Id userId) throws PersistenceException
  {
    return loadByPortfolioIdAndUserId(portfolioId, userId, null);
  }

  /** @see PortfolioUserDbLoader#loadByUserIdAndType(Id, boolean) */
  public List<PortfolioUser> loadByUserIdAndType(Id userId, boolean personal) throws PersistenceException
  {
    return loadByUserIdAndType(userId, personal, null);
  }

  /** @see PortfolioUserDbLoader#loadByUserIdAndType(Id, boolean, Connection) */
  public List<PortfolioUser> loadByUserIdAndType(Id userId, boolean personal, Connection con) throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(PortfolioUserDbMap.MAP, PORTFOLIO_USER_ALIAS);
    query.setSingleObject(true);
    // The inner join pairs each portfolio's id with the user row's portfolioId, so user rows with
    // no matching portfolio are left out.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioDbMap.MAP, PORTFOLIO_ALIAS, "id", "portfolioId", false);
    Criteria c = query.getCriteria();
    Criterion userCriterion = c.createBuilder(PORTFOLIO_USER_ALIAS).equal("userId", userId);
    // The personal argument is compared with the portfolio's basic column: true selects users of
    // basic portfolios, false those of the others.
    Criterion portfolioCriterion = c.createBuilder(PORTFOLIO_ALIAS).equal("basic", personal);
    // The two criteria are joined with and and added once, so a row must belong to the user and
    // its portfolio must have the requested basic value.
    c.add(c.and(userCriterion, portfolioCriterion));
    return loadList(query, con);
  }
}
