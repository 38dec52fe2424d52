/*
 * Finds evidence area templates that are linked to deployments in a work context other than a
 * given one, and turns each row into an EvidenceAreaTemplate. The public class wraps a private
 * SearchQuery, and the constructor used decides the filter. Given a template, the query matches
 * templates with the same instrument key and excludes deployments in that template's own work
 * context. Given a work context id, it matches templates in that context that are reached through
 * deployments in some other context. prepareStatement builds and binds the SQL; processRow
 * unmarshals each result row into a template.
 */
package blackboard.platform.evidencearea.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EvidenceAreaProxySearchQuery {

	/**
	 * Table aliases used in the SQL text and in the column-list, table-name and unmarshaller
	 * calls; renaming one means updating the join conditions that spell them out.
	 */
	public static final String TEMPLATE_ALIAS = "t";
    public static final String TEMPLATE_DEPLOYMENT_ALIAS = "a";
    public static final String DEPLOYMENT_ALIAS = "d";

    private final SearchQuery _query;

    public EvidenceAreaProxySearchQuery(EvidenceAreaTemplate template) {
    	_query = new SearchQuery(template);
    }
    
    public EvidenceAreaProxySearchQuery(Id workContextId) {
    	_query = new SearchQuery(workContextId);
    }

    public SelectQuery getQuery() {
        return _query;
    }

    private static class SearchQuery extends UnmarshallSelectQuery {

    	private EvidenceAreaTemplate _template;
    	private Id _workContextId;
    	
        public SearchQuery(EvidenceAreaTemplate template) {
            // Rejects a null template or one whose id is not set with IllegalArgumentException, so
            // prepareStatement can rely on exactly one of _template or _workContextId being
            // non-null.
            if (template == null || !template.getId().isSet())
                throw new IllegalArgumentException();
            
            _template = template;
        }
        
        public SearchQuery(Id workContextId) {
        	// Same rule for the work-context form: a null or unset id fails at construction rather
        	// than when the query runs.
        	if (workContextId == null || !workContextId.isSet())
        		throw new IllegalArgumentException();
        	
        	_workContextId = workContextId;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sb = new StringBuilder();

            //SELECT
            sb.append("SELECT ");
            String templateColumns = EvidenceAreaTemplateDbMap.MAP.getSelectColumnListSql(TEMPLATE_ALIAS);
            sb.append(templateColumns);
            
            //FROM with joins
            sb.append(" FROM ");
            sb.append(EvidenceAreaTemplateDbMap.MAP.getTableName(TEMPLATE_ALIAS));
            sb.append(" INNER JOIN ");
            sb.append(EvidenceAreaTemplateDeploymentDbMap.MAP.getTableName(TEMPLATE_DEPLOYMENT_ALIAS));
            sb.append(" ON "+TEMPLATE_ALIAS+".pk1 = "+TEMPLATE_DEPLOYMENT_ALIAS+".evdnc_tmplt_pk1 ");
            sb.append(" INNER JOIN ");
            sb.append(DeploymentMappingFactory.getPersisterMap().getTableName(DEPLOYMENT_ALIAS));
            sb.append(" ON "+TEMPLATE_DEPLOYMENT_ALIAS+".deployment_pk1 = "+DEPLOYMENT_ALIAS+".pk1 ");
            // Inside an inner join's ON clause, this exclusion drops rows just as a WHERE
            // condition would.
            sb.append(" AND "+DEPLOYMENT_ALIAS+".work_ctx_pk1 != ? ");
            
            //WHERE
            /**
             * If given a template get the proxy for that template,
             * otherwise, use the provided workContextId to get
             * proxies with that workContextId.
             */
            if (_template != null) {
            	sb.append("WHERE "+TEMPLATE_ALIAS+".instrument_key = ? ");
            } else {
            	sb.append("WHERE "+TEMPLATE_ALIAS+".work_ctx_pk1 = ? ");
            }
            
            // Pre-incremented from 0, so binds land on JDBC's 1-based indexes 1 and 2.
            int bindIndex = 0;
            PreparedStatement stmt = con.prepareStatement(sb.toString());
            
            //Parameters
            if (_template != null) {
            	// Template form: index 1 excludes the template's own work context, and index 2
            	// matches its instrument key.
            	Bb5Util.setId(stmt, ++bindIndex, _template.getWorkContextId());
            	DbUtil.setString(stmt, ++bindIndex, _template.getInstrumentKey());
            } else {
            	// Work-context form: the same id fills both slots, giving templates in that
            	// context whose deployments belong to a different context.
            	Bb5Util.setId(stmt, ++bindIndex, _workContextId);
            	Bb5Util.setId(stmt, ++bindIndex, _workContextId);
            }
            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
        	
            // The unmarshaller is created and bound to the result set on the first row only, then
            // reused for every later row.
            if(_um== null)
            {
            	_um = createUnmarshaller();
            	_um.init(getContainer(), rst);
            }
            
            EvidenceAreaTemplate ea = (EvidenceAreaTemplate)_um.unmarshall();
            
            addResult(ea);
        }
        
        @Override
        protected DbUnmarshaller createUnmarshaller() {
            // Reads columns under the t alias, matching the column list built in prepareStatement.
            return new DbBbObjectMapUnmarshaller(EvidenceAreaTemplateDbMap.MAP, TEMPLATE_ALIAS);
        }
        
    }

}
