/*
 * Loads portfolio templates from the database by building select queries over
 * PortfolioTemplateDbMap.MAP and passing them to the inherited loadObject or loadList. Each method
 * without a Connection parameter calls its Connection overload with null, so each operation's
 * query is built in one place. The class holds no state of its own, and the queries differ only in
 * the filters added before loading.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.PortfolioTemplateSearch;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class PortfolioTemplateDbLoaderImpl extends NewBaseDbLoader<PortfolioTemplate>
  implements PortfolioTemplateDbLoaderEx
{
  public PortfolioTemplate loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public PortfolioTemplate loadById(Id id, Connection c) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioTemplateDbMap.MAP);
    // Matching on the id column targets one template, which is why loadObject is used here rather
    // than loadList.
    query.addWhere("id", id);
    return loadObject(query, c);
  }

  public List<PortfolioTemplate> loadAll()
    throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  public List<PortfolioTemplate> loadAll(Connection c)
    throws KeyNotFoundException, PersistenceException
  {
    // No filter is added, so every template row is loaded.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioTemplateDbMap.MAP);

    return loadList(query, c);
  }

  public List<PortfolioTemplate> loadAllAvailable()
    throws KeyNotFoundException, PersistenceException
  {
    return loadAllAvailable(null);
  }

  public List<PortfolioTemplate> loadAllAvailable(Connection c)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioTemplateDbMap.MAP);
    query.addWhere("available", true);
    return loadList(query, c);
  }

  public List<PortfolioTemplate> loadAllAvailableBasicTemplates()
    throws KeyNotFoundException, PersistenceException
  {
    return loadAllAvailableBasicTemplates(null);
  }

  public List<PortfolioTemplate> loadAllAvailableBasicTemplates(Connection c)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioTemplateDbMap.MAP);
    // Both conditions are added to the query's own Criteria, so basic templates are those with no
    // work context that are also marked available.
    Criteria crit = query.getCriteria();
    crit.add(crit.isNull("workContextId"));
    crit.add(crit.equal("available", Boolean.valueOf(true)));
    return loadList(query, c);
  }

  public List<PortfolioTemplate> search(PortfolioTemplateSearch search, Connection c) throws KeyNotFoundException, PersistenceException
  {
    // The caller's search object supplies the whole query; this loader only runs it.
    return loadList(search.getQuery(), c);
  }

  public List<PortfolioTemplate> search(PortfolioTemplateSearch search) throws KeyNotFoundException, PersistenceException
  {
    return search(search, null);
  }
}
