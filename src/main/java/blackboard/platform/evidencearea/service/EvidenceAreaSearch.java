/*
 * Lists one user's top-level evidence areas for a list view. Each row carries counts of
 * submissions, published non-self reviews, read reviews and portfolio links. Results can be
 * narrowed by a FilterOption and by title or description criteria. Callers construct the search
 * with the owner's id, may add criteria and set a filter option, then run getQuery. The filter
 * option is read only when prepareStatement builds the SQL, so it must be set before the query
 * runs. processRow unmarshals each evidence area and copies the four counts into an
 * EvidenceAreaView.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Manages the query building for searching for evidence areas.
 */
public class EvidenceAreaSearch {

    private final SearchQuery _query;
    /**
     * Defaults to ALL, which adds no status condition.
     */
    private FilterOption _filterOption = FilterOption.ALL;
    
    
    public static enum SearchField {
    	/**
    	 * Each field maps to a column name and a string data type that SearchUtil uses to build
    	 * the condition.
    	 */
    	TITLE(new SearchUtil.SearchFieldDefinition("title",SearchUtil.SearchFieldDefinition.DataType.STRING)),
    	DESCRIPTION(new SearchUtil.SearchFieldDefinition("description",SearchUtil.SearchFieldDefinition.DataType.STRING));
    	
    	private SearchUtil.SearchFieldDefinition _searchFieldDefinition;
    	private SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition) {
    		_searchFieldDefinition = searchFieldDefinition;
    	}
    	
    	public String getName() {
    		return name();
    	}
    	
		/**
		 * @return the searchFieldDefinition
		 */
		public SearchUtil.SearchFieldDefinition getSearchFieldDefinition() {
			return _searchFieldDefinition;
		}
    }
    
    
    /**
     * Allow for filtering on submission and review criteria (in-progress, published, etc).
     */
	public static enum FilterOption {
    	ALL, 
    	HIDE_SUBMITTED, 
    	HIDE_REVIEWED,
    	SHOW_SUBMITTED, 
    	SHOW_REVIEWED, 
   	    SHOW_PENDING,
   	    HIDE_PENDING;
    	
    	public String getName() { 
    		return name();
    	}
    	
    	public String getLabel() {
    		// Looks up the label key filter_option.<NAME>.label in the clp_evidencearea bundle,
    		// for example filter_option.SHOW_REVIEWED.label.
    		return BundleManagerFactory.getInstance().getBundle("clp_evidencearea")
    				.getString("filter_option."+name()+".label");
    	}
	}
    
    
	public SelectQuery getQuery() {
        return _query;
    }

    public EvidenceAreaSearch(Id userId) {
       _query = new SearchQuery(userId);
    }
    
    public void addCriteria(SearchField field, SearchOperator operator, Object value) 
    {
    	Criteria c = _query.getCriteria();
    	// Builds the condition under the e alias, which SearchQuery registers with LIST_VIEW_MAP.
    	SearchUtil.addCriteria(c,c.createBuilder(SearchQuery.EVIDENCE_AREA),field.getSearchFieldDefinition(),operator,value);
    }
    
    /**
     * Allow filtering of the results based on submission and review status.
     * Options can include all, show reviewed, hide submitted, etc.
     * @param filterOption
     */
    public void setFilterOption(FilterOption filterOption) 
    {
    	if (_filterOption == null)
    	{
    		throw new IllegalArgumentException();
    	}
    	_filterOption = filterOption;
    }
    
    /**
     * Local Query Class
     */
    private class SearchQuery extends UnmarshallSelectQuery 
    {
    	public static final String EVIDENCE_AREA = "e";
    	
    	private final Id _userId;
    	public SearchQuery(Id userId) 
    	{
    		
    		// A null or unset user id fails here, before the query exists.
    		if (userId == null || !userId.isSet())
                throw new IllegalArgumentException();
            
    		_userId = userId;


            DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
	        // Registers LIST_VIEW_MAP under e, so criteria SQL uses the same mapping as the
	        // selected columns and the unmarshaller.
	        qc.registerMap(EVIDENCE_AREA, EvidenceAreaDbMap.LIST_VIEW_MAP);
    	}
    	
        @Override
    	protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sb = new StringBuilder();

            sb.append(" SELECT ");
            String eaColumns = EvidenceAreaDbMap.LIST_VIEW_MAP.getSelectColumnListSql(EVIDENCE_AREA);
			sb.append(eaColumns);
            // CASE turns a missing LEFT JOIN match into 0, so an evidence area with no submissions
            // reports submission_count 0 rather than null.
            sb.append("    , CASE WHEN es.submission_count IS NULL THEN 0 ELSE es.submission_count END AS submission_count ");
            sb.append("    , CASE WHEN er1.review_count IS NULL THEN 0 ELSE er1.review_count END AS review_count ");
            sb.append("    , CASE WHEN er2.read_count IS NULL THEN 0 ELSE er2.read_count END AS read_count ");
            
            // NVL doesn't work on SQL Server.  ISNULL does work on SQL Server but not on oracle.
            sb.append("    , ");
            sb.append(getBbDatabase().isOracle() ? "NVL" : "ISNULL");
            
            // Counts portfolio links to the evidence area itself and to any child submission whose
            // parent_pk1 is e.pk1.
            sb.append("((SELECT COUNT(*) AS portfolio_count ");
            sb.append("                FROM evdnc epv ");
            sb.append("                INNER JOIN prtfl_evdnc epa ON epa.evdnc_pk1 = epv.pk1 ");
            sb.append("                WHERE epv.pk1 = e.pk1 OR epv.parent_pk1 = e.pk1), 0) AS portfolio_count ");
            sb.append("  FROM evdnc e ");
			
            // Total submissions
			sb.append("  LEFT OUTER JOIN ( ");
			// Counts, per parent, the child rows that have a submission date.
			sb.append("    SELECT parent_pk1, COUNT(*) AS submission_count ");
			sb.append("      FROM evdnc ");
			sb.append("      WHERE submission_date IS NOT NULL ");
			sb.append("      GROUP BY parent_pk1 ");
			sb.append("      ) es ON es.parent_pk1 = e.pk1 ");
			
			// Total reviews
			sb.append("  LEFT OUTER JOIN ( ");
			// Counts reviews only when they are not self reviews, have status 'P' and belong to
			// child rows with submission_ind 'Y'. The read count below also requires read_ind 'Y'.
			sb.append("    SELECT erv.parent_pk1, COUNT(*) AS review_count ");
			sb.append("      FROM evdnc erv ");
			sb.append("      INNER JOIN evdnc_review era ON era.evdnc_pk1 = erv.pk1 ");
			sb.append("      WHERE era.self_review_ind = 'N' ");
			sb.append("        AND era.status = 'P' ");
			sb.append("        AND erv.submission_ind  = 'Y' ");				
			sb.append("      GROUP BY erv.parent_pk1 ");
			sb.append("      ) er1 ON er1.parent_pk1 = e.pk1 ");
			// Total read reviews
			sb.append("  LEFT OUTER JOIN ( ");
			sb.append("    SELECT erv.parent_pk1, COUNT(*) AS read_count ");
			sb.append("      FROM evdnc erv ");
			sb.append("      INNER JOIN evdnc_review era ON era.evdnc_pk1 = erv.pk1 ");
			sb.append("      WHERE era.self_review_ind = 'N' ");
			sb.append("        AND era.status = 'P' ");
			sb.append("        AND era.read_ind = 'Y' ");
			sb.append("        AND erv.submission_ind  = 'Y' ");				
			sb.append("      GROUP BY erv.parent_pk1 ");
			sb.append("      ) er2 ON er2.parent_pk1 = e.pk1 ");
            
			// Only the user's records without a parent are listed. Records whose instant_eval_ind
			// is not 'N' appear only once they have at least one counted review.
			sb.append("  WHERE e.users_pk1 = ? AND e.parent_pk1 IS NULL ");
			sb.append("  AND (e.instant_eval_ind = 'N' OR ");
			sb.append("er1.review_count > 0) ");
			/**
			 * Filters results by submission and or review status.
			 */
			switch(_filterOption) 
			{
				// HIDE options test IS NULL on the raw joined count, meaning no matching child
				// rows; SHOW options test > 0. Any other option, ALL included, adds no condition.
				case HIDE_SUBMITTED:
					sb.append(" AND es.submission_count IS NULL ");
				break;
				
				case HIDE_REVIEWED:
					sb.append(" AND er1.review_count IS NULL ");
				break;
				
				case SHOW_SUBMITTED:
					sb.append(" AND es.submission_count > 0 ");
				break;
			
				case SHOW_REVIEWED:
					sb.append(" AND er1.review_count > 0 ");
				break;
				
				default:
				break;
			}

			
            // User defined criteria
			if (getQuerySupport().containsCriteria())
			{
				sb.append(" AND ");
				sb.append(getQuerySupport().getCriteria().generateSql());
			}  

            PreparedStatement stmt = con.prepareStatement(sb.toString());
            int bindIndex = 0;
	           
            // The user id fills the only fixed placeholder, at index 1, and criteria bind from
            // index 2.
            Bb5Util.setId(stmt, ++bindIndex, _userId);
            
	        if (getQuerySupport().containsCriteria())
			{
				getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
			}	
			return stmt;
    	}
    	
       @Override 
       protected void processRow(ResultSet rst) throws SQLException, PersistenceException 
       {
            // The unmarshaller is created and bound on the first row only, then reused for every
            // later row.
            if(_um== null)
            {
            	_um = createUnmarshaller();
            	_um.init(getContainer(), rst);
            }

            EvidenceAreaView eaView = new EvidenceAreaView();
            eaView.setEvidenceArea((EvidenceArea)_um.unmarshall());
            // Reads the counts by column alias. All four are wrapped so they are never null, so a
            // missing count arrives as 0.
            eaView.setPortfolioCount(rst.getInt("portfolio_count"));
            eaView.setSubmissionCount(rst.getInt("submission_count"));
            eaView.setReviewCount(rst.getInt("review_count"));
            eaView.setReadCount(rst.getInt("read_count"));
            
            addResult(eaView);
       
       }
       
       @Override
       protected DbUnmarshaller createUnmarshaller() {
           return new DbBbObjectMapUnmarshaller(EvidenceAreaDbMap.LIST_VIEW_MAP, EVIDENCE_AREA);
       }
      
    }
}
