package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.service.impl.PortfolioDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Searches the submitted copies of one portfolio, which are the rows whose parent_pk1 is that
 * portfolio and whose submission flag is 'Y'. Each row becomes a PortfolioView carrying review and
 * read counts and the title of the submission context.
 */
public class PortfolioSubmissionSearch
{
  /**
   * This field enumerates the possible fields, attributes and metrics from portfolio that we allow searches on on the portfolio submission list
   */
  public enum SearchField
  {
    /** portfolio submission state (submitted or not),  */
    SUBMITTED(new SearchUtil.SearchFieldDefinition("isSubmitted", SearchUtil.SearchFieldDefinition.DataType.STRING)),
    /** portfolio description  */
    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

    private SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }


  /**
   * This class encapsulates the portfolio submission SQL query, extended by any registered query criteria
   *
   */
  private static class SearchQuery extends ContextDiscoveryQuery
  {

    public static final String PORTFOLIO = "p";
    public static final String PORTFOLIO_REVIEW = "r";
    public static final String PORTFOLIO_READ = "rd";

    private static final String PORTFOLIO_REVIEW_COUNT = "portfolio_review_count";

    private static final String PORTFOLIO_READ_COUNT = "portfolio_read_count";

    private final blackboard.persist.Id _portfolioId;

    /**
     * Default constructor; specify a parent portfolio ID to search.
     *
     * @param portfolioId - The portfolio whose submissions are searched
     * @throws IllegalArgumentException - If the portfolioId is null or not set
     */
    public SearchQuery(blackboard.persist.Id portfolioId)
    {
      // The context column is read from the deployment alias d, which prepareStatement joins in
      // through deployment_response. The alias must stay in step with that join.
      super("d.work_ctx_pk1");
      // A null or unset id is rejected here, so prepareStatement can always bind a real parent id.
      if(portfolioId == null || !portfolioId.isSet())
      {
        throw new IllegalArgumentException();
      }
      _portfolioId = portfolioId;

      // get the mapping context
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();

      // register how to handle the portfolio-related objects so the query builder knows how to build query criteria expressions
      qc.registerMap(PORTFOLIO, PortfolioDbMap.SUBMISSION_MAP);

    }

    /**
     * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification="Concatenated values are safe")
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();

      String contextColumn = getContextColumnSql(ContextDiscoveryQuery.HierarchyType.ALL);
      String prtflColumns = PortfolioDbMap.SUBMISSION_MAP.getSelectColumnListSql(PORTFOLIO);

      sb.append("SELECT ");
      sb.append(contextColumn);
      sb.append(", ");
      sb.append(prtflColumns);

      // Both counts come through LEFT OUTER JOINs, so a submission with no reviews still gives a
      // row, with counts of 0. Only reviews with status 'P' are joined. The read join matches the
      // same review row again with read_ind 'Y', so the read count never exceeds the review count.
      sb.append(", COUNT(rd.pk1) AS ").append(PORTFOLIO_READ_COUNT);
      sb.append(", COUNT(r.pk1) AS ").append(PORTFOLIO_REVIEW_COUNT);

      sb.append(" FROM ");
      sb.append(PortfolioDbMap.SUBMISSION_MAP.getTableName(PORTFOLIO));
      sb.append(" LEFT OUTER JOIN ");
      sb.append(" prtfl_review r");
      sb.append(" ON r.prtfl_pk1 = p.pk1 ");
      sb.append(" AND r.status = 'P' ");
      sb.append(" LEFT OUTER JOIN prtfl_review rd");
      sb.append(" ON rd.pk1 = r.pk1 ");
      sb.append(" AND rd.read_ind = 'Y' ");
      sb.append(" LEFT OUTER JOIN deployment_response dr ON dr.pk1 = p.response_pk1 ");
      sb.append(" LEFT OUTER JOIN deployment d ON d.pk1 = dr.deployment_pk1 ");
      sb.append(getJoinSql());
      sb.append(" WHERE p.parent_pk1 = ? ");
      sb.append(" AND p.submission_ind = ? ");

      if(getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      sb.append(" GROUP BY ");
      // GROUP BY must repeat every non-aggregate select column without its alias. This strips the
      // trailing " context_string" alias. The next regex keeps only the expression of each
      // "expression alias" entry, e.g. "p.pk1 a, p.title b" becomes "p.pk1, p.title".
      sb.append(contextColumn.replaceFirst(" context_string $", " "));
      sb.append(", ");
      sb.append(prtflColumns.replaceAll("([^,]+) ([^,]+)(,?)", "$1$3"));

      // Bind order must follow placeholder order: parent id first, then the submission flag, then
      // any criteria, which are appended after the WHERE.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());

      Bb5Util.setId(stmt, ++bindIndex, _portfolioId);
      DbUtil.setChar(stmt, ++bindIndex, 'Y');

      if(getQuerySupport().containsCriteria())
      {
        // Criteria binds start at index 3, after the two fixed parameters.
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }

      return stmt;
    }

    /**
     * @see blackboard.persist.impl.SelectQuery#processRow(java.sql.ResultSet)
     */
    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshaller is built on the first row because it needs the result set, and is then
      // reused for every later row.
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }

      PortfolioView prtflView = new PortfolioView();
      Portfolio portfolio = (Portfolio)_um.unmarshall();

      prtflView.setReviewCount(rst.getInt(PORTFOLIO_REVIEW_COUNT));
      prtflView.setReadCount(rst.getInt(PORTFOLIO_READ_COUNT));
      prtflView.setName(portfolio.getTitle());
      prtflView.setSubmittedDate(portfolio.getSubmittedDate());
      ContextInformation ci = getContextInformation(rst);
      // Rows with no resolvable context get an empty context title rather than null.
      prtflView.setSubmissionContext(ci == null ? "" : ci.getTitle());
      prtflView.setPortfolioId(portfolio.getId());
      
      addResult(prtflView);
    }

    /**
     * @see blackboard.persist.impl.SelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(PortfolioDbMap.SUBMISSION_MAP, PORTFOLIO);
    }
  }

  private final SearchQuery _query;

  /**
   * @return the enclosed query instance
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Default constructor; specifies the parent directly to search within.
   *
   * @param portfolioId - The portfolio that is the parent of the searched submissions
   */
  public PortfolioSubmissionSearch(blackboard.persist.Id portfolioId)
  {
    _query = new SearchQuery(portfolioId);
  }

}
