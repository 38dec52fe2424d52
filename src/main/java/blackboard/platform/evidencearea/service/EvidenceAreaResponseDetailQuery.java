/*
 * Builds the SQL that lists evidence-area submissions within one deployment. Each row carries the
 * submitter, the latest non-draft evaluator, the latest draft evaluator and a review count, and
 * becomes an EvidenceAreaResponseDetailView. The public class checks its arguments and creates the
 * private SearchQuery. That query's constructor registers the e and u aliases, so user criteria
 * and date criteria resolve against evidence-area and user columns. prepareStatement assembles a
 * fixed set of joins, adds clauses chosen by SearchType, appends any user criteria and binds
 * parameters in text order. addRow receives the already-read people and evaluation data,
 * unmarshals the evidence area and fills the view.
 */
package blackboard.platform.evidencearea.service;

import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.deployment.service.impl.ResponseDbMap;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.response.service.AbstractResponseDetailQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Manages the query building for finding submissions within a particular deployment.
 */
public class EvidenceAreaResponseDetailQuery extends AbstractResponseDetailQuery {


    	/**
    	 * Instantiates a new EvidenceAreaResponseDetailQuery for a specified deployment
    	 * @param searchType Type of search to run (latest submissions/all submissions/...)
    	 * @param deployment Deployment id
		 */
    	public EvidenceAreaResponseDetailQuery(SearchType searchType, Id deployment) {

    		//If no search type or deployment
    		if (searchType == null || !Id.isValid(deployment))
    			throw new IllegalArgumentException();

			_query = new SearchQuery(searchType, deployment);
    	}

		@Override
		public void addDateCriteria(SearchField field, SearchOperator operator, Calendar date)
		{
			// Passes the e alias so the date condition is written against evidence-area columns.
			super.addDateCriteria( field, operator, date,  SearchQuery.EVIDENCE_AREA);
		}

		
		/**
		 * Local Query Class
		 */
		private class SearchQuery extends AbstractResponseDetailQuery.AbstractResponseSearchQuery {

			public static final String EVIDENCE_AREA = "e";

			public SearchQuery(SearchType searchType, Id deployment) {
				// Hands the evidence-area and review maps to the base search query, together with
				// the search type and deployment kept in _searchType and _deploymentId.
				super(searchType, deployment, EvidenceAreaDbMap.MAP, EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP);

				// These aliases must match the ones written into the SQL text, because criteria
				// SQL generated later refers to them by name.
				DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
		        qc.registerMap(EVIDENCE_AREA, EvidenceAreaDbMap.MAP);
		        qc.registerMap("u", UserDbMap.MAP);
			}

			
			@Override
			protected Statement prepareStatement(Connection con) throws SQLException 
			{

				StringBuilder sb = new StringBuilder();
				
				// Correlated subquery that counts every review row of the outer row e, whatever
				// its status. It serves both as the eval_count column and, for
				// UNEVALUATED_SUBMISSIONS, as a filter.
				StringBuilder sbEvaluationCount = new StringBuilder();
				sbEvaluationCount.append(" select count (pk1) ");
				sbEvaluationCount.append(" from evdnc_review erCount ");
				sbEvaluationCount.append(" where erCount.evdnc_pk1 = e.pk1 ");
				
				// SELECT 
				sb.append("SELECT ");
				String eaColumns = EvidenceAreaDbMap.MAP.getSelectColumnListSql(EVIDENCE_AREA);
				sb.append(eaColumns);
				sb.append(", u.pk1 user_pk1, u.firstname, u.lastname, u.title, u.middlename, u.othername, u.suffix, u.user_id ");
				sb.append("  ,recentRun.evalDateModified, recentRun.evalPk, recentRun.evalUserName, recentRun.evalFirstName, recentRun.evalLastName, recentRun.evalTitle, recentRun.evalMiddleName, recentRun.evalOtherName, recentRun.evalSuffix ");
				sb.append("  ,inProgressEval.evalIPDateModified, inProgressEval.evalIPPk, inProgressEval.evalIPUserName, inProgressEval.evalIPFirstName, inProgressEval.evalIPLastName, inProgressEval.evalIPTitle, inProgressEval.evalIPMiddleName, inProgressEval.evalIPOtherName, inProgressEval.evalIPSuffix ");

				sb.append("  ,(" + sbEvaluationCount.toString() + ") eval_count ");				

				// FROM
				sb.append(" FROM ");
				sb.append(EvidenceAreaDbMap.MAP.getTableName(EVIDENCE_AREA));
				sb.append(" INNER JOIN ");
				sb.append(UserDbMap.MAP.getTableName("u"));
				sb.append(" ON e.users_pk1 = u.pk1 ");
				sb.append(" LEFT OUTER JOIN ");
				// When a response has no match, the d columns are null, and the later
				// d.deployment_pk1 = ? condition removes those rows.
				sb.append(ResponseDbMap.MAP.getTableName("d"));
				sb.append(" ON e.response_pk1 = d.pk1 ");
				
				//  SINGLE SQL for most recent evaluator
				sb.append(" LEFT OUTER JOIN ");				
				// Latest non-draft review per evidence area: the inner group finds the greatest
				// dtmodified among reviews whose status is not 'D'. Joining back on that timestamp
				// picks the review row and its reviewer's names. If two such reviews share the
				// latest timestamp, both match and the outer row appears twice.
				sb.append(" ( select er.dtmodified evalDateModified, er.evdnc_pk1, ");
				sb.append("          us.pk1 evalPk, us.user_id evalUserName, us.firstname evalFirstName, us.lastname evalLastName, us.title evalTitle, us.middlename evalMiddleName, us.othername evalOtherName, us.suffix evalSuffix  ");				
				sb.append("   from evdnc_review er,");
				sb.append("        ( SELECT MAX ( dtmodified )");
				sb.append("          as reviewDate, evdnc_pk1");
				sb.append("          from evdnc_review");
				sb.append("          where status!='D'");
				sb.append("          group by evdnc_pk1 ) recentRun,");
				sb.append("        users us");
				sb.append("  where er.evdnc_pk1 = recentRun.evdnc_pk1");
				sb.append("        and er.dtmodified = recentRun.reviewDate");
				sb.append("        and er.reviewer_pk1 = us.pk1 ");
				
				sb.append("  ) recentRun ");
				sb.append("  on e.pk1 = recentRun.evdnc_pk1");
				
				
				sb.append(" LEFT OUTER JOIN ");				
				// Same pattern for status 'D' reviews, which feed the evalIP columns. The
				// evidence-area key is renamed IPevdnc_pk1 to keep it distinct from recentRun's.
				sb.append(" ( select er2.dtmodified evalIPDateModified, er2.evdnc_pk1 IPevdnc_pk1, ");
				sb.append("          us2.pk1 evalIPPk, us2.user_id evalIPUserName, us2.firstname evalIPFirstName, us2.lastname evalIPLastName, us2.title evalIPTitle, us2.middlename evalIPMiddleName, us2.othername evalIPOtherName, us2.suffix evalIPSuffix  ");				
				sb.append("   from evdnc_review er2,");
				sb.append("        ( SELECT MAX ( dtmodified )");
				sb.append("          as reviewDate, evdnc_pk1");
				sb.append("          from evdnc_review");
				sb.append("          where status='D'");
				sb.append("          group by evdnc_pk1 ) inProgressEval,");
				sb.append("        users us2");
				sb.append("  where er2.evdnc_pk1 = inProgressEval.evdnc_pk1");
				sb.append("        and er2.dtmodified = inProgressEval.reviewDate");
				sb.append("        and er2.reviewer_pk1 = us2.pk1 ");
				
				sb.append("  ) inProgressEval ");
				sb.append("  on e.pk1 = inProgressEval.IPevdnc_pk1");

				
				// Join table if latest submission requested
				if (_searchType.compareTo(SearchType.LATEST_SUBMISSION) == 0) 
				{
					// For LATEST_SUBMISSION, a derived table appended with a comma gives the
					// latest submission_date per user and template within the deployment. Its ?
					// comes before the WHERE text, so it becomes the first bound parameter.
					sb.append(", ( SELECT MAX ( submission_date ) AS maxdate, evdnc_tmplt_pk1, users_pk1 ");
					sb.append(" FROM evdnc ");
					sb.append(" inner join deployment_response ");
					sb.append(" on evdnc.response_pk1 = deployment_response.pk1 ");
					sb.append(" and deployment_response.deployment_pk1 = ? ");
					sb.append(" group by users_pk1, evdnc_tmplt_pk1) maxresults ");
				}


				// WHERE
				sb.append(" WHERE e.submission_ind = ? ");
				sb.append(" AND d.deployment_pk1 = ? ");

				
				if (_searchType.compareTo(SearchType.LATEST_SUBMISSION) == 0) 
				{
					// Keeps only evidence rows that match the user, template and latest date. A
					// user with submissions on three dates for one template yields only the
					// newest, while equal newest dates would all pass.
					sb.append(" AND e.evdnc_tmplt_pk1 = maxresults.evdnc_tmplt_pk1 ");
					sb.append(" AND e.submission_date = maxresults.maxdate  ");
					sb.append(" AND e.users_pk1 = maxresults.users_pk1  ");					
				}
				
				// Limits results to rows that have a parent record.
				sb.append(" AND e.parent_pk1 is not null");
				
				
				// Filter for 'status' workflow: in-progress or unevaluated submissions only
				if (_searchType.compareTo(SearchType.INPROGRESS_SUBMISSIONS) == 0) 
				{
					// Keeps rows that have a draft review whose reviewer was found in users.
					sb.append(" AND inProgressEval.evalIPPk is not null ");
				}
				
				if (_searchType.compareTo(SearchType.UNEVALUATED_SUBMISSIONS) == 0) 
				{
					// Reuses the count subquery, so only evidence areas with no review rows of any
					// status remain.
					sb.append("  AND ( " + sbEvaluationCount.toString() + " ) = 0 ");
				}				
				
				// User defined criteria
				if (getQuerySupport().containsCriteria())
				{
					sb.append(" AND ");
					sb.append(getQuerySupport().getCriteria().generateSql());
				}  

	            int bindIndex = 0;
	            PreparedStatement stmt = con.prepareStatement(sb.toString()); 
				
	            // Bind parameters
				if (_searchType.compareTo(SearchType.LATEST_SUBMISSION) == 0) 
					Bb5Util.setId(stmt, ++bindIndex, _deploymentId);
				
				// Bind order mirrors the placeholder order. For LATEST_SUBMISSION the indexes are
				// 1 deployment, 2 'Y', 3 deployment, with criteria from 4. Otherwise 'Y' is 1, the
				// deployment is 2 and criteria start at 3.
				DbUtil.setChar(stmt, ++bindIndex, 'Y');
				Bb5Util.setId(stmt, ++bindIndex, _deploymentId);
				
				// Bind Remaining search criteria
				if (getQuerySupport().containsCriteria())
				{
					// Criteria binding starts at the next free index and continues through all
					// criteria placeholders.
					getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
				}
				return stmt;
			}
		
			
			@Override
			protected void addRow(User submitter, User evaluator, Calendar evalDate, int evalCount, boolean isInProgress) throws PersistenceException, SQLException
			{
				// Evidence area
				EvidenceArea ea = (EvidenceArea)_um.unmarshall();

				// View
				EvidenceAreaResponseDetailView eaView = new EvidenceAreaResponseDetailView(submitter, evaluator, ea);
				// Evaluation date, count and in-progress flag come from the row data passed into
				// addRow, not from the unmarshalled evidence area.
				eaView.setEvalDate(evalDate);
				eaView.setEvaluationCount(evalCount);
				eaView.setEvaluationInProgress(isInProgress);
				addResult(eaView);
			}
	
			@Override
			protected DbBbObjectMapUnmarshaller createUnmarshaller() {
		        // Unmarshals under the e alias, the same columns as eaColumns in the SELECT.
		        DbBbObjectMapUnmarshaller unmarshaller = new DbBbObjectMapUnmarshaller(EvidenceAreaDbMap.MAP, EVIDENCE_AREA);
		        return unmarshaller;
			}
		
		} // END QUERY
}
