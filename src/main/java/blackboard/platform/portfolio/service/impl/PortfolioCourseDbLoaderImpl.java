/*
 * Reads PortfolioCourse records by building a SimpleSelectQuery over PortfolioCourseDbMap.MAP. The
 * query filters by id, by portfolioId, or not at all, and runs through the inherited loadObject or
 * loadList. Each overload without a connection forwards with a null Connection, so all query
 * building lives in the connection variants.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioCourse;
import blackboard.platform.portfolio.service.PortfolioCourseDbLoader;

import java.sql.Connection;
import java.util.List;

public class PortfolioCourseDbLoaderImpl extends NewBaseDbLoader<PortfolioCourse> implements PortfolioCourseDbLoader{
  public PortfolioCourse loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection leaves connection handling to the base loader.
    return loadById(id, null);
  }

  public PortfolioCourse loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query =  new SimpleSelectQuery(PortfolioCourseDbMap.MAP);
    // The filter names the mapped id field, and loadObject expects a single matching record.
    query.addWhere("id", id);
    return loadObject(query, connection);
  }

  public List<PortfolioCourse> loadAll() throws PersistenceException{
    return loadAll(null);
  }

  public List<PortfolioCourse> loadAll(Connection connection) throws PersistenceException
  {
    SimpleSelectQuery query =  new SimpleSelectQuery(PortfolioCourseDbMap.MAP);
    // There is no where clause, so every record the map covers is returned.
    return loadList(query, connection);
  }

  public List<PortfolioCourse> loadByPortfolioId(Id portfolioId) throws KeyNotFoundException, PersistenceException
  {
    return loadByPortfolioId(portfolioId, null);
  }

  public List<PortfolioCourse> loadByPortfolioId(Id portfolioId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query =  new SimpleSelectQuery(PortfolioCourseDbMap.MAP);
    // One portfolio can link to several course records, so this uses loadList rather than
    // loadObject.
    query.addWhere("portfolioId", portfolioId);
    return loadList(query, connection);
  }
}
