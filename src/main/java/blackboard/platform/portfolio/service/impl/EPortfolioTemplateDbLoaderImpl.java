/*
 * Loads ePortfolio templates and related rows (deployments, template views, instruments) through
 * the NewBaseDbLoader query machinery. Each single-argument method passes a null connection to its
 * connection overload. That overload builds a SimpleSelectQuery or SimpleJoinQuery, mostly over
 * EPortfolioTemplateDbMap.MAP, and runs it through loadObject or loadList. Templates that share an
 * instrument key form a family, and its parent is the one whose parentId is null. Rows that are
 * not templates are read through a typed QueryLoader bound to this loader. RESPONSE_MAP holds just
 * enough of the response table to join responses to deployments.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.BbObjectDef;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.EPortfolioInstrumentSearchQuery;
import blackboard.platform.portfolio.service.EPortfolioProxySearchQuery;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeployment;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeploymentDbMap;
import blackboard.platform.portfolio.service.EPortfolioTemplateSearch;
import blackboard.platform.portfolio.service.EPortfolioTemplateView;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class EPortfolioTemplateDbLoaderImpl extends NewBaseDbLoader<EPortfolioTemplate> 
    implements EPortfolioTemplateDbLoaderEx
{

  /**
   * Built once in the static block below and used only by the join in loadByResponseId.
   */
  private static DbObjectMap RESPONSE_MAP = null;

  static 
  { 
    RESPONSE_MAP = new ReflectionObjectMap(ResponseImpl.class, "deployment_response");
    // Only the response id and its deployment id are mapped; no other response column can be read
    // through this map.
    RESPONSE_MAP.addMapping(new DbIdMapping("id", ResponseImpl.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    RESPONSE_MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
  
  public EPortfolioTemplateDbLoaderImpl()
  {
    super();
  }
  
  @Override
  public EPortfolioTemplate loadById(Id id) 
    throws KeyNotFoundException, PersistenceException 
  {
    // Delegates with a null connection, as every single-argument overload in this loader does.
    return loadById(id, null);
  }

  @Override
  public EPortfolioTemplate loadById(Id id, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", id));
    return loadObject(query, con);
  }

  @Override
  public EPortfolioTemplate loadByInstrumentKey(String key) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByInstrumentKey(key, null);
  }
  
  @Override
  public EPortfolioTemplate loadByInstrumentKey(String key, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    Criteria c = query.getCriteria();
    // Matching the key alone would return the whole family (see loadFamilyByInstrumentKey). The
    // null-parentId condition narrows it to the parent row, so loadObject gets a single template.
    c.add(c.and(c.equal("instrumentKey", key), 
                c.isNull("parentId")));
    return loadObject(query, con);
  }
  
  @Override
  public List<EPortfolioTemplate> loadByParentId(Id parentId) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByParentId(parentId, null);
  }
  
  @Override
  public List<EPortfolioTemplate> loadByParentId(Id parentId, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    // Returns the direct children of the given template; the parent itself is not included.
    query.addWhere("parentId", parentId);
    return super.loadList(query, con);
  }
  
  @Override
  public List<EPortfolioTemplate> loadParentByWorkContextId(Id workContextId) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadParentByWorkContextId(workContextId, null);
  }

  @Override
  public List<EPortfolioTemplate> loadParentByWorkContextId(Id workContextId, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    query.addWhere("workContextId", workContextId);
    // Restricts the result to parent templates; a work context can hold several parents, hence a
    // list.
    query.addNullWhere("parentId");
    return super.loadList(query, con);
  }
  

  @Override
  public List<EPortfolioTemplate> loadFamilyByInstrumentKey(String key) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadFamilyByInstrumentKey(key, null);
  }

  @Override
  public List<EPortfolioTemplate> loadFamilyByInstrumentKey(String key, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    Criteria c = query.getCriteria();
    c.add(c.equal("instrumentKey", key));
    // There is no parentId filter, so the parent and every child carrying this key are all
    // returned.
    return loadList(query, con);
  }

  @Override
  public List<EPortfolioTemplateDeployment> loadDeploymentsById(Id templateId) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadDeploymentsById(templateId, null);
  }

  @Override
  public List<EPortfolioTemplate> loadProxyDeployments( 
      EPortfolioProxySearchQuery query) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadProxyDeployments(query, null);
  }

  @Override
  public List<EPortfolioTemplate> loadProxyDeployments( 
      EPortfolioProxySearchQuery query, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    // The caller's prebuilt query runs unchanged; its own mapping and criteria decide which
    // templates come back.
    return loadList(query.getQuery(), con);
  }

  @Override
  public List<EPortfolioTemplateDeployment> loadDeploymentsById( 
      Id templateId, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDeploymentDbMap.MAP);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("portfolioTemplateId", templateId));
    // The rows map to EPortfolioTemplateDeployment, not to this loader's own type, so a typed
    // QueryLoader runs the query with this loader.
    return new QueryLoader<EPortfolioTemplateDeployment>().loadList(this, query, con);
  }

  
  @Override
  public EPortfolioTemplate loadByResponseId(Id id) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByResponseId(id, null);
  }
  
  @Override
  public EPortfolioTemplate loadByResponseId(Id id, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleJoinQuery query = 
        new SimpleJoinQuery(EPortfolioTemplateDbMap.MAP, "e");
    // Marks the join as yielding one template, even though several join rows could match.
    query.setSingleObject(true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EPortfolioTemplateDeploymentDbMap.MAP, "d",
        "portfolioTemplateId", "id", false);
    // Chains template e to link d (d.portfolioTemplateId = e.id), then to response r
    // (r.deploymentId = d's field named by DEPLOYMENT_PK1). For example, response R under
    // deployment D, where D is linked to template T, yields T.
    Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, RESPONSE_MAP, "r",
        "deploymentId", "d", ResponseDef.DEPLOYMENT_PK1, false).getCriteria();
    c.add(c.createBuilder("r").equal("id", id));
    return loadObject(query, con);
  }

  @Override
  public EPortfolioTemplate loadByDeploymentId(Id deploymentId, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleJoinQuery query = 
        new SimpleJoinQuery(EPortfolioTemplateDbMap.MAP, "e");
    query.setSingleObject(true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EPortfolioTemplateDeploymentDbMap.MAP, "d",
        "portfolioTemplateId", "id", false);
    Criteria c = query.getCriteria();
    // Only the template-deployment link is needed here, so the filter goes on alias d and no
    // response table is joined.
    c.add(c.createBuilder("d").equal("deploymentId", deploymentId));
    return loadObject(query, con);
  }

  @Override
  public List<EPortfolioTemplate> loadAll() 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadAll(null);
  }

  @Override
  public List<EPortfolioTemplate> loadAll(Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EPortfolioTemplateDbMap.MAP);
    return loadList(query, con);
  }  
  
  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx#search(blackboard.platform.portfolio.service.EPortfolioTemplateSearch, java.sql.Connection)
   */
  public List<EPortfolioTemplateView> search(EPortfolioTemplateSearch query, Connection con) 
      throws KeyNotFoundException, PersistenceException 
  {
    // Results are EPortfolioTemplateView rows, so they go through a typed QueryLoader like the
    // deployment lookup.
    return new QueryLoader<EPortfolioTemplateView>().loadList(this, query.getQuery(), con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx#search(blackboard.platform.portfolio.service.EPortfolioTemplateSearch)
   */
  @Override
  public List<EPortfolioTemplateView> search(EPortfolioTemplateSearch query)
    throws KeyNotFoundException, PersistenceException 
  {
    return search(query, null);
  }

  @Override
  public List<Instrument> searchInstrument(EPortfolioInstrumentSearchQuery query)
    throws KeyNotFoundException, PersistenceException
  {
    return searchInstrument(query, null);
  }

  @Override
  public List<Instrument> searchInstrument(
      EPortfolioInstrumentSearchQuery query, Connection con)
    throws KeyNotFoundException, PersistenceException 
  {
    return new QueryLoader<Instrument>().loadList(this, query.getQuery(), con);
  }

  @Override
  public List<Deployment> getDeployments(String instrumentKey, Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery ssq = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
    Criteria c = ssq.getCriteria();
    // Deployments are matched by their collection key, which must equal the template's instrument
    // key.
    c.add(c.equal("deploymentCollectionKey", instrumentKey));
    return new QueryLoader<Deployment>().loadList(this, ssq, con);
  }
  
  @Override
  public List<Deployment> getDeployments(String instrumentKey)
      throws PersistenceException
  {
    return getDeployments(instrumentKey, null);
  }

  @Override
  public boolean doesProxyExist(Id portfolioId, Id proxyWorkContext)
      throws PersistenceException
  {
    // Joins the template to its deployment links and then to the deployments themselves, so a
    // deployment's context can be tested.
    SimpleJoinQuery query = new SimpleJoinQuery(EPortfolioTemplateDbMap.MAP, "pt");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EPortfolioTemplateDeploymentDbMap.MAP, "ptd", "portfolioTemplateId", "id",
        false); 
    query.addJoin(SimpleJoinQuery.JoinType.Inner, DeploymentMappingFactory.getLoaderMap(), "dep", "id", "ptd",
        "deploymentId", false)
        ;
    Criteria c = query.getCriteria();
    // Matches the portfolio itself or any child whose parentId points at it. For example, if child
    // C of P is deployed in context X, doesProxyExist(P, X) returns true.
    c.add(c.createBuilder("pt").or(c.createBuilder("pt").equal("parentId", portfolioId), 
        c.createBuilder("pt").equal("id", portfolioId)
    ));
    c.add(c.createBuilder("dep").equal("contextId", proxyWorkContext));
    // Uses a null connection whatever the caller holds. The whole list is loaded only to test
    // whether it is empty.
    List<EPortfolioTemplate> ptList = loadList(query, null);
    return !ptList.isEmpty();
  }

  /**
   * Holds the response field name that the join in loadByResponseId refers to. DEPLOYMENT_PK1
   * names a mapped field, not a database column.
   */
  private interface ResponseDef extends BbObjectDef {
    public static final String DEPLOYMENT_PK1 = "deploymentId";

  }
}
