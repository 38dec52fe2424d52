/*
 * Finds the submissions filed under one evidence area, with counts of published and read reviews
 * and the title of the work context each came from. A caller builds the search with the parent
 * area's id, may add criteria over the SearchField values, and hands getQuery() to whatever runs
 * SelectQuery objects. The inner query then builds and binds the SQL in prepareStatement and turns
 * each row into an EvidenceAreaView in processRow. Criteria share the query's Criteria object and
 * the alias e, which the constructor registers before any criteria can be added.
 */
package blackboard.platform.evidencearea.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.portfolio.service.ContextDiscoveryQuery;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Search for submissions.
 */
public class EvidenceAreaSubmissionSearch
{
  /**
   * Available search fields for evidence areas
   */
  public static enum SearchField
  {
    /**
     * Each constant carries the field name and data type that SearchUtil uses to turn a value and
     * operator into a condition; both fields here compare as strings.
     */
    SUBMITTED(new SearchFieldDefinition("submitted", SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchFieldDefinition("description", SearchFieldDefinition.DataType.STRING));
    
    private SearchFieldDefinition _searchFieldDefinition;
    
    SearchField(SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }
    
    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  };
  
  ///////////////////////////////////////////////////////////////////////////
  
  public SelectQuery getQuery()
  {
    return _query;
  }
  
  public EvidenceAreaSubmissionSearch(Id evidenceAreaId)
  {
    // The query is built once and shared by addCriteria and getQuery, so criteria must be added
    // before the query runs.
    _query = new SearchQuery(evidenceAreaId);

  }
  
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    Criteria c = _query.getCriteria();
    // Conditions are built against alias e, the evidence area table's alias in the generated SQL;
    // each call adds one more condition, placed after the fixed WHERE terms.
    SearchUtil.addCriteria(c, c.createBuilder(SearchQuery.EVIDENCE_AREA), field.getSearchFieldDefinition(), operator, value);    
  }
    
  /**
   * Search query.
   */
  private class SearchQuery extends ContextDiscoveryQuery
  {
    public SearchQuery(Id evidenceAreaId)
    {
      // The context column is read from the deployment joined as d, which is reached only through
      // outer joins.
      super("d.work_ctx_pk1");
      // An unset id is rejected because it is bound as the parent_pk1 filter.
      if (evidenceAreaId == null || !evidenceAreaId.isSet())
        throw new IllegalArgumentException();

      _evidenceAreaId = evidenceAreaId;
      
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Registering the map under alias e lets criteria from addCriteria resolve field names to
      // columns of that table.
      qc.registerMap(EVIDENCE_AREA, EvidenceAreaDbMap.MAP);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      
      String contextColumn = getContextColumnSql(ContextDiscoveryQuery.HierarchyType.ALL);
      String eaColumns = EvidenceAreaDbMap.LIST_VIEW_MAP.getSelectColumnListSql(EVIDENCE_AREA);
      // Both counts come from outer joins, so an area with no published review still appears, with
      // 0. The rm join matches the same review row as m only when read_ind is 'Y', so
      // ea_read_count counts published reviews that were read and never exceeds ea_review_count.
      sb.append("SELECT ")
        .append(contextColumn)
        .append(", ")
        .append(eaColumns)
        .append(", COUNT(" + EVIDENCE_AREA_READ + ".pk1) AS " + EVIDENCE_AREA_READ_COUNT)
        .append(", COUNT(" + EVIDENCE_AREA_REVIEW + ".pk1) AS " + EVIDENCE_AREA_REVIEW_COUNT + " FROM ")
        .append(EvidenceAreaDbMap.LIST_VIEW_MAP.getTableName(EVIDENCE_AREA))
        .append(" LEFT OUTER JOIN ")
        .append(" evdnc_review " + EVIDENCE_AREA_REVIEW)
        .append(" ON " + EVIDENCE_AREA_REVIEW + ".evdnc_pk1 = " + EVIDENCE_AREA + ".pk1 ")
        .append(" AND " + EVIDENCE_AREA_REVIEW + ".published_ind = ? ")
        .append(" LEFT OUTER JOIN evdnc_review " + EVIDENCE_AREA_READ)
        .append(" ON " + EVIDENCE_AREA_READ + ".pk1 = " + EVIDENCE_AREA_REVIEW + ".pk1 ")
        .append(" AND " + EVIDENCE_AREA_READ + ".read_ind = 'Y' ")
        .append(" LEFT OUTER JOIN deployment_response dr ON dr.pk1 = " + EVIDENCE_AREA + ".response_pk1 ")
        .append(" LEFT OUTER JOIN deployment d ON d.pk1 = dr.deployment_pk1 ")
        .append(getJoinSql())
        .append(" WHERE " + EVIDENCE_AREA + ".parent_pk1 = ? ")
        .append(" AND " + EVIDENCE_AREA + ".submission_ind = ? ")
        ;
      
      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ").append(getQuerySupport().getCriteria().generateSql());
      }

      sb.append(" GROUP BY ");
      // GROUP BY needs the bare expression, so a trailing ' context_string ' alias is cut off; any
      // other text passes through unchanged.
      sb.append(contextColumn.replaceFirst(" context_string $", " "));
      sb.append(", ");
      // strip column aliases from the select list
      sb.append(eaColumns.replaceAll("([^,]+) ([^,]+)(,?)", "$1$3"));
       
      // Binds follow placeholder order: the published flag in the join, then the parent id and the
      // submission flag, so criteria values start at index 4.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      
      // parameters from JOIN clause
      DbUtil.setChar(stmt, ++bindIndex, 'Y'); // review published
      
      // parameters from WHERE clause
      Bb5Util.setId(stmt, ++bindIndex, _evidenceAreaId);
      DbUtil.setChar(stmt, ++bindIndex, 'Y'); // submission
      
      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      
      return stmt;
    }
    
    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshaller is made on the first row because init needs the result set, then reused
      // for every later row.
      if (_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }
      
      EvidenceAreaView eaView = new EvidenceAreaView();
      eaView.setEvidenceArea((EvidenceArea)_um.unmarshall());
      eaView.setReviewCount(rst.getInt(EVIDENCE_AREA_REVIEW_COUNT));
      
      ContextDiscoveryQuery.ContextInformation ci = getContextInformation(rst);
      // When no context information comes back, the title is an empty string rather than null.
      eaView.setSubmissionContext((ci == null)? "" : ci.getTitle());
      eaView.setReadCount(rst.getInt(EVIDENCE_AREA_READ_COUNT));
      
      addResult(eaView);
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // Uses the same list view map that produced the select list, so the unmarshalled columns
      // match those selected.
      return new DbBbObjectMapUnmarshaller(EvidenceAreaDbMap.LIST_VIEW_MAP, EVIDENCE_AREA);
    }
    
    public static final String EVIDENCE_AREA = "e";
    public static final String EVIDENCE_AREA_REVIEW = "m";
    public static final String EVIDENCE_AREA_READ = "rm";
    private static final String EVIDENCE_AREA_REVIEW_COUNT = "ea_review_count";
    private static final String EVIDENCE_AREA_READ_COUNT = "ea_read_count";
    
    private Id _evidenceAreaId;
  };
  
  
  ///////////////////////////////////////////////////////////////////////////
  // Members
  ///////////////////////////////////////////////////////////////////////////
  private final SearchQuery _query;

}
