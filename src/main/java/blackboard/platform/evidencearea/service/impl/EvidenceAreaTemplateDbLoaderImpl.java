/*
 * Loads evidence area templates, and rows linked to them, through the persistence framework's
 * query objects. Each method without a Connection argument passes null to its twin, which builds a
 * select or join query over EvidenceAreaTemplateDbMap.MAP. That query goes to the base loader's
 * loadObject or loadList, or to a QueryLoader when rows map to another type. Joins reach the
 * template-deployment link table, a deployment_response table mapped here, the deployment table
 * and the portfolio page tables. Lookup by deployment id uses hand-written SQL in an inner query
 * class.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.BbObjectDef;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaInstrumentSearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaProxySearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeployment;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeploymentDbMap;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateResponse;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateView;
import blackboard.platform.portfolio.service.InstrumentResponseQuery;
import blackboard.platform.portfolio.service.InstrumentResponseView;
import blackboard.platform.portfolio.service.impl.PortfolioPageEvidenceAreaTemplateDbMap;
import blackboard.platform.portfolio.service.impl.PortfolioPageTemplateDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class EvidenceAreaTemplateDbLoaderImpl extends NewBaseDbLoader<EvidenceAreaTemplate> implements EvidenceAreaTemplateDbLoaderEx {

	/**
	 * Maps only the primary key and deployment key of deployment_response onto ResponseImpl, which
	 * is all loadByResponseId needs to join a response to a template's deployments; built once in
	 * the static block below.
	 */
	private static DbObjectMap RESPONSE_MAP = null;
	static {
    	RESPONSE_MAP = new ReflectionObjectMap(ResponseImpl.class, "deployment_response");
        RESPONSE_MAP.addMapping(new DbIdMapping("id", ResponseImpl.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
        RESPONSE_MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1", Use.INPUT, Use.INPUT, false));
    }	
    
    public EvidenceAreaTemplate loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    /**
     * Matches the single template whose id equals the argument and returns it through the base
     * loader's loadObject, which declares KeyNotFoundException.
     */
    public EvidenceAreaTemplate loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
        Criteria c = query.getCriteria();
        c.add(c.equal("id", id));
        return loadObject(query, con);
    }

    public EvidenceAreaTemplate loadByInstrumentKey(String instrumentKey) throws KeyNotFoundException, PersistenceException {
        return loadByInstrumentKey(instrumentKey, null);
    }

    public EvidenceAreaTemplate loadByInstrumentKey(String instrumentKey, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
        Criteria c = query.getCriteria();
        // The isNull on parentId keeps only the top-level template that carries this key; children
        // sharing the key are excluded, unlike loadFamilyByInstrumentKey, which returns them all.
        c.add(c.and(c.equal("instrumentKey", instrumentKey), c.isNull("parentId")));
        return loadObject(query, con);
    }

    public List<EvidenceAreaTemplate> loadByParentId(Id parentId) throws KeyNotFoundException, PersistenceException {
        return loadByParentId(parentId, null);
    }

    public List<EvidenceAreaTemplate> loadByParentId(Id parentId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
        // Matches templates whose parentId equals the argument, so only direct children come back.
        query.addWhere("parentId", parentId);
        return super.loadList(query, con);
    }
    
    public List<EvidenceAreaTemplate> loadParentByWorkContextId(Id workContextId) throws KeyNotFoundException, PersistenceException {
        return loadParentByWorkContextId(workContextId, null);
    }
    
    public List<EvidenceAreaTemplate> loadParentByWorkContextId(Id workContextId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
        query.addWhere("workContextId", workContextId);
        // Both filters apply together: templates in the given work context that have no parent.
        query.addNullWhere("parentId");
        return super.loadList(query, con);
    }

    public List<EvidenceAreaTemplate> loadFamilyByInstrumentKey(String key) throws KeyNotFoundException, PersistenceException {
        return loadFamilyByInstrumentKey(key, null);
    }

    public List<EvidenceAreaTemplate> loadFamilyByInstrumentKey(String key, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
        Criteria c = query.getCriteria();
        // No parentId filter, so a parent and every child stored with the same instrument key are
        // returned together.
        c.add(c.equal("instrumentKey", key));
        return loadList(query, con);
    }

    public List<EvidenceAreaTemplate> loadAll() throws KeyNotFoundException, PersistenceException {
        return loadAll(null);
    }

    public List<EvidenceAreaTemplate> loadAll(Connection con) throws KeyNotFoundException, PersistenceException {
        // No criteria are added, so every row of the template table is loaded.
        SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDbMap.MAP);
        return loadList(query, con);
    }

    public List<EvidenceAreaTemplate> loadProxyDeployments(EvidenceAreaProxySearchQuery query) throws KeyNotFoundException, PersistenceException {
        return loadProxyDeployments(query, null);
    }

    public List<EvidenceAreaTemplate> loadProxyDeployments(EvidenceAreaProxySearchQuery query, Connection con) throws KeyNotFoundException, PersistenceException {
        // Criteria come entirely from the search object; this method only runs its query against
        // the template loader.
        return loadList(query.getQuery(), con);
    }

    public List<EvidenceAreaTemplateDeployment> loadDeploymentsById(Id templateId) throws KeyNotFoundException, PersistenceException {
        return loadDeploymentsById(templateId, null);
    }
    public List<EvidenceAreaTemplateDeployment> loadDeploymentsById(Id templateId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(EvidenceAreaTemplateDeploymentDbMap.MAP);
        Criteria crit = query.getCriteria();
        crit.add(crit.equal("evidenceAreaTemplateId", templateId));
        // A QueryLoader is used because rows come back as EvidenceAreaTemplateDeployment objects
        // from the deployment link map rather than as EvidenceAreaTemplate.
        return new QueryLoader<EvidenceAreaTemplateDeployment>().loadList(this, query, con);
    }

    public List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch query, Connection con) throws KeyNotFoundException, PersistenceException {
        // Results are typed by whatever map the search object's query uses, here
        // EvidenceAreaTemplateView.
        return new QueryLoader<EvidenceAreaTemplateView>().loadList(this, query.getQuery(), con);
    }

    public List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch query) throws KeyNotFoundException, PersistenceException {
        return search(query, null);
    }

    public List<Instrument> searchInstrument(EvidenceAreaInstrumentSearchQuery query) throws KeyNotFoundException, PersistenceException {
        return searchInstrument(query, null);
    }

    public List<Instrument> searchInstrument(EvidenceAreaInstrumentSearchQuery query, Connection con) throws KeyNotFoundException, PersistenceException {
        return new QueryLoader<Instrument>().loadList(this, query.getQuery(), con);
    }

    /**
     * Joins template e to link rows d on d.evidenceAreaTemplateId = e.id, then to responses r on
     * r.deploymentId = d.deploymentId, and filters on r.id; the query is flagged single-object and
     * loaded with loadObject.
     */
    public EvidenceAreaTemplate loadByResponseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "e");
        query.setSingleObject(true);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "d", "evidenceAreaTemplateId", "id", false);
        // Unlike the previous join, this addJoin names alias d before the last field, so the
        // response is joined to the link row's deploymentId and not to the template.
        Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, RESPONSE_MAP, "r", "deploymentId", "d", "deploymentId", false).getCriteria();
        // The equality is built on alias r, so id here is the response's id, not the template's.
        c.add(c.createBuilder("r").equal("id", id));
        return loadObject(query, con);
    }

    public EvidenceAreaTemplate loadByResponseId(Id id) throws KeyNotFoundException, PersistenceException {
        return loadByResponseId(id, null);
    }
    
    public List<EvidenceAreaTemplate> loadByParentPortfolioTemplateId(Id ptId, Connection con) throws KeyNotFoundException, PersistenceException {
    	// The anonymous subclass overrides transformRow to keep only the first object of each
    	// joined row, the template, and drop the link and page objects read alongside it.
    	SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "eat") {
    		@Override
			protected Object transformRow(List<Object> objects) {
				EvidenceAreaTemplate row = (EvidenceAreaTemplate)objects.get(0);
				return row;
			}
    	};
        // Chain: template eat to link map on map.evidenceAreaTemplateId = eat.id, then to page
        // template pg on pg.id = map.portfolioPageTemplateId; the criterion then filters on
        // pg.portfolioTemplateId.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageEvidenceAreaTemplateDbMap.MAP, "map", "evidenceAreaTemplateId", "id", false);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageTemplateDbMap.MAP, "pg", "id", "map", "portfolioPageTemplateId", false);
        Criteria c = query.getCriteria();
        c.add(c.createBuilder("pg").equal("portfolioTemplateId", ptId));
        return super.loadList(query, con);    	
    }
    
    /**
     * Uses one join through the page link table and setSingleObject(true), instead of overriding
     * transformRow, to yield templates for one page template.
     */
    public List<EvidenceAreaTemplate> loadByParentPortfolioPageTemplateId(final Id pageTemplateId, final Connection con) throws PersistenceException {
    	SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "eat");
        query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageEvidenceAreaTemplateDbMap.MAP, "eemap", "evidenceAreaTemplateId", "id", false);
        Criteria c = query.getCriteria();
        c.add(c.createBuilder("eemap").equal("portfolioPageTemplateId", pageTemplateId));
        query.setSingleObject(true);
    	return super.loadList(query, con);
    }
    
    /**
     * True when at least one deployment in the given work context is linked to the template or to
     * any of its children; runs with a null connection and checks only that the list is non-empty.
     */
    public boolean doesProxyExist(Id evidenceAreaId, Id proxyWorkContext) throws PersistenceException {
        SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.MAP, "eat");
        query.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "eatd", "evidenceAreaTemplateId", "id", false);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, DeploymentMappingFactory.getLoaderMap(), "dep", "id", "eatd", "deploymentId", false);
        Criteria c = query.getCriteria();
        // The OR covers the template itself (id = X) and its direct children (parentId = X), so a
        // deployment of either counts.
        c.add(c.createBuilder("eat").or(c.createBuilder("eat").equal("parentId", evidenceAreaId),c.createBuilder("eat").equal("id", evidenceAreaId)));
        c.add(c.createBuilder("dep").equal("contextId", proxyWorkContext));
        List<EvidenceAreaTemplate> ptList = loadList(query, null);
        return (!ptList.isEmpty());
    }    
    
   	/**
   	 * Runs the instrument response query for the user under the parent deployment, then pairs each
   	 * row's template with that row's response id; no rows gives an empty list.
   	 */
   	public List<EvidenceAreaTemplateResponse> loadDeployedEvidenceAreaChildTemplates(Id parentDeploymentId, Id userId, Connection con) throws PersistenceException {
   		EvidenceAreaInstrumentResponseQuery query = new EvidenceAreaInstrumentResponseQuery(userId, parentDeploymentId);
   		List<InstrumentResponseView> views = new QueryLoader<InstrumentResponseView>().loadList(this, query, con);

        ArrayList<EvidenceAreaTemplateResponse> templateResponses = new ArrayList<EvidenceAreaTemplateResponse>();
        for (InstrumentResponseView view : views) {
	        // This is the one-argument loadById, so each template is fetched by a separate query
	        // that does not run on con.
	        templateResponses.add(new EvidenceAreaTemplateResponse(loadById(view.getEvidenceAreaTemplateId()), view.getResponseId()));
        }

		return templateResponses;
    }

    public EvidenceAreaTemplate loadByDeploymentId(Id deploymentId) throws KeyNotFoundException, PersistenceException {
    	return loadByDeploymentId(deploymentId, null);
    }
    
    public EvidenceAreaTemplate loadByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException {
    	LoadByDeploymentIdQuery  lq = new LoadByDeploymentIdQuery(deploymentId);
    	return super.loadObject(lq, con);
    }
    
    /**
     * Selects template columns from the template table a joined to the link table b on a.pk1 =
     * b.evdnc_tmplt_pk1, restricted to one deployment; a non-static inner class, so it is created
     * from a loader instance.
     */
    public class LoadByDeploymentIdQuery extends UnmarshallSelectQuery {
    	Id _deploymentId = null;
    	
    	public LoadByDeploymentIdQuery(Id deploymentId) {
    		_deploymentId = deploymentId;
    	}
    	
    	
    	protected DbUnmarshaller createUnmarshaller() {
    		// Alias a must match the alias in the select list and FROM clause built in
    		// prepareStatement, or the unmarshaller cannot find the columns.
    		DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(EvidenceAreaTemplateDbMap.MAP, "a");
    		return um;
    	}

    	@Override
    	protected Statement prepareStatement(Connection con) throws SQLException {
    		StringBuffer sql = new StringBuffer();
    		sql.append("SELECT " + EvidenceAreaTemplateDbMap.MAP.getSelectColumnListSql("a"));
    		sql.append(" FROM " + EvidenceAreaTemplateDbMap.MAP.getTableName() + " a, ");
    		sql.append(EvidenceAreaTemplateDeploymentDbMap.MAP.getTableName() + " b where a.pk1=b.evdnc_tmplt_pk1 ");
    		// The id is cast to PkId and its numeric pk1 is written into the SQL text, not bound
    		// as a parameter; an Id of another class throws ClassCastException, and null fails on
    		// getPk1.
    		sql.append(" and b.deployment_pk1 = " + ((PkId)_deploymentId).getPk1());
    		PreparedStatement stmt = con.prepareStatement(sql.toString());
    		return stmt;
    	}
    }

    /**
     * Narrows the evidence-area instrument response query for a user to rows whose alias-d
     * parentDeploymentId equals the given deployment.
     */
    private static class EvidenceAreaInstrumentResponseQuery extends InstrumentResponseQuery {
        public EvidenceAreaInstrumentResponseQuery(Id userId, Id deploymentId) {
            super(InstrumentResponseQuery.QueryType.EVIDENCE_AREA, userId);
            CriterionBuilder builder = getCriteria().createBuilder("d");
            getCriteria().add(builder.equal("parentDeploymentId", deploymentId));
        }
    }
    
    private interface ResponseDef extends BbObjectDef {
        /**
         * Holds the field name deploymentId, the same name RESPONSE_MAP maps to deployment_pk1.
         */
        public static final String DEPLOYMENT_PK1 = "deploymentId";
    }    
    
}
