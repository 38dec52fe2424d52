/*
 * Builds and runs the SQL that lists ePortfolio submissions for one deployment. Each row carries
 * the portfolio, its submitter, the reviewer of the most recent finished review, the reviewer of
 * the most recent in-progress review and a count of all reviews. The outer class checks its
 * arguments, creates the inner SearchQuery and routes date criteria to the portfolio alias "p".
 * SearchQuery registers the "p" and "u" aliases so that generated criteria SQL can name those
 * tables. Its prepareStatement adds clauses according to the search type and binds the
 * placeholders in the order they appear. addRow wraps each unmarshalled Portfolio and the per-row
 * values in an EPortfolioResponseDetailView.
 */
package blackboard.platform.portfolio.service;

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
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.service.impl.PortfolioDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.response.service.AbstractResponseDetailQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Class to query and retrieve EPortfolio submission details for a deployment.
 * 
 */
public class  EPortfolioResponseDetailQuery extends AbstractResponseDetailQuery
{
  /**
   * @param type search type
   * @param deploymentId id of the deployment to view submissions
   */
  public EPortfolioResponseDetailQuery(SearchType type, 
                                       Id         deploymentId)
  {
    // A null search type or an invalid deployment id is rejected before any query object exists.
    if ((type == null) || !Id.isValid(deploymentId))
    {
      throw new IllegalArgumentException();
    }
    _query = new SearchQuery(type, deploymentId);
  }
 
  @Override
  public void addDateCriteria(SearchField           field,
                              SearchOperator        operator,
                              Calendar              value)
  {
    // Passing the "p" alias makes the date condition name columns of the portfolio table as it is
    // aliased in the FROM clause that prepareStatement builds.
    super.addDateCriteria(field, operator, value, SearchQuery.PORTFOLIO);
  }

  /**
   * Class contains the actual query. 
   */
  protected class SearchQuery extends AbstractResponseSearchQuery
  {
    /**
     * This alias must match the "p." prefixes written into the SQL and the alias given to the
     * unmarshaller, or criteria and column reads would point at the wrong names.
     */
    public static final String PORTFOLIO = "p";

    /**
     * Constructor creates a search query
     */
    public SearchQuery(SearchType   type, 
                       Id           deploymentId)
    {
      super(type, deploymentId, PortfolioDbMap.MAP, PortfolioDbMap.PORTFOLIO_REVIEW_MAP);
      
      //register maps for criteria generation
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Registering the aliases lets criteria added later be rendered against the same table
      // aliases used in the hand-written SQL.
      qc.registerMap(PORTFOLIO, PortfolioDbMap.MAP);
      qc.registerMap("u", UserDbMap.MAP);
    }

    /**
     * Overrides base class to build the SQL statement for portfolio detail list
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification = "Concatenated values are safe")
    protected Statement prepareStatement(Connection con) 
      throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      // evaluation count subquery
      String sbEvaluationCount =  " SELECT COUNT(pk1) FROM prtfl_review prCount WHERE prCount.prtfl_pk1 = p.pk1 ";
      
      // get list of portfolio objects
      sb.append("SELECT ");
      // specify portfolio columns and alias to "p"
      String prtflColumns = PortfolioDbMap.SUBMISSION_MAP.getSelectColumnListSql(PORTFOLIO);// portfolio columns aliased to match DbObjectMapping
      // These portfolio columns carry the "p" alias so that the unmarshaller, built from the same
      // map and alias, finds them in the result set.
      sb.append(prtflColumns);
      // The submitter's key is renamed user_pk1 so it does not collide with the portfolio's pk1
      // column.
      sb.append(", u.pk1 user_pk1, u.firstname, u.lastname, u.title, u.middlename, u.othername, u.suffix, u.user_id ");
      // add the most recently modified reviewer info
      sb.append("  ,recentRun.evalDateModified, recentRun.evalPk, recentRun.evalUserName, recentRun.evalFirstName, recentRun.evalLastName, recentRun.evalTitle, recentRun.evalMiddleName, recentRun.evalOtherName, recentRun.evalSuffix ");
      // evaluation in progress select columns
      sb.append("  , inProgressEval.evalIPPk, inProgressEval.evalIPDateModified, inProgressEval.evalIPUserName, inProgressEval.evalIPFirstName, inProgressEval.evalIPLastName, inProgressEval.evalIPTitle, inProgressEval.evalIPMiddleName, inProgressEval.evalIPOtherName, inProgressEval.evalIPSuffix ");
      // evaluation count subquery
      sb.append("  ,(").append(sbEvaluationCount).append(") eval_count ");
      // The inner join drops portfolios with no matching user row; the later d.deployment_pk1 = ?
      // condition keeps only rows whose response belongs to the requested deployment.
      sb.append(" FROM "); 
      sb.append(PortfolioDbMap.SUBMISSION_MAP.getTableName(PORTFOLIO)); 
      sb.append(" INNER JOIN "); 
      sb.append(UserDbMap.MAP.getTableName("u")); 
      sb.append(" ON p.users_pk1 = u.pk1 "); 
      sb.append(" LEFT OUTER JOIN ");
      sb.append(ResponseDbMap.MAP.getTableName("d"));
      sb.append(" ON p.response_pk1 = d.pk1 ");
      
      // get most recent updated review for each portfolio
      sb.append(" LEFT OUTER JOIN ");
      // For each portfolio this derived table finds the latest dtmodified among reviews whose
      // status is not 'D' and joins the review at that time to its reviewer; portfolios with no
      // such review get null evaluator columns.
      sb.append(" ( select pr.dtmodified evalDateModified, pr.prtfl_pk1, ");
      sb.append("          us.pk1 evalPk, us.user_id evalUserName, us.firstname evalFirstName, us.lastname evalLastName, us.title evalTitle, us.middlename evalMiddleName, us.othername evalOtherName, us.suffix evalSuffix  ");
      sb.append("   from prtfl_review pr,");
      sb.append("        ( SELECT MAX ( dtmodified )");
      sb.append("          as reviewDate, prtfl_pk1");
      sb.append("          from prtfl_review");
      sb.append("          where status!='D'");  // ignore in progress evals
      sb.append("          group by prtfl_pk1 ) recentRun,");
      sb.append("        users us");
      sb.append("  where pr.prtfl_pk1 = recentRun.prtfl_pk1");   
      sb.append("        and pr.dtmodified = recentRun.reviewDate");
      sb.append("        and pr.reviewer_pk1 = us.pk1 ");
      sb.append("  ) recentRun ");
      sb.append("  on p.pk1 = recentRun.prtfl_pk1"); // tie the max time to the portfolio
      
      // get most recent in progress review for each portfolio
      sb.append(" LEFT OUTER JOIN ");
      // This derived table repeats the same lookup for reviews with status 'D'; prtfl_pk1 is
      // renamed IPprtfl_pk1 so the two joined review tables stay distinct.
      sb.append(" ( select pr2.dtmodified evalIPDateModified, pr2.prtfl_pk1 IPprtfl_pk1, ");
      sb.append("          us2.pk1 evalIPPk, us2.user_id evalIPUserName, us2.firstname evalIPFirstName, us2.lastname evalIPLastName, us2.title evalIPTitle, us2.middlename evalIPMiddleName, us2.othername evalIPOtherName, us2.suffix evalIPSuffix ");
      sb.append("   from prtfl_review pr2,");
      sb.append("        ( SELECT MAX ( dtmodified )");
      sb.append("          as reviewDate, prtfl_pk1");
      sb.append("          from prtfl_review");
      sb.append("          where status='D'");  // only in progress evals
      sb.append("          group by prtfl_pk1 ) inProgressEval,");
      sb.append("        users us2");
      sb.append("  where pr2.prtfl_pk1 = inProgressEval.prtfl_pk1");   
      sb.append("        and pr2.dtmodified = inProgressEval.reviewDate");
      sb.append("        and pr2.reviewer_pk1 = us2.pk1 ");
      sb.append("  ) inProgressEval ");
      sb.append("  on p.pk1 = inProgressEval.IPprtfl_pk1"); // tie the max time to the portfolio

      // find the latest submission for each user and template
      if (_searchType.compareTo(SearchType.LATEST_SUBMISSION) == 0)
      {
        // Only for LATEST_SUBMISSION, this derived table keeps the highest portfolio pk per user
        // and template within the deployment; its placeholder comes before those in WHERE, so it
        // is bound first.
        sb.append(", ( SELECT MAX ( prtfl.pk1 ) AS maxpk1, prtfl_tmplt_pk1, users_pk1 ");
        sb.append(" FROM prtfl ");
        sb.append(" inner join deployment_response "); 
        sb.append(" on prtfl.response_pk1 = deployment_response.pk1 ");
        sb.append(" and deployment_response.deployment_pk1 = ? ");
        sb.append(" group by users_pk1, prtfl_tmplt_pk1) maxresults ");
      }
      // placeholder order in the clauses below must match the bind order
      sb.append(" WHERE p.submission_ind = ? ");
      // Bind order here is 'Y' then the deployment id; with LATEST_SUBMISSION both shift one
      // position right.
      sb.append(" AND d.deployment_pk1 = ? ");
      if (_searchType.compareTo(SearchType.LATEST_SUBMISSION) == 0)
      {
        // These conditions join the comma-listed maxresults table so each user and template
        // contributes only its highest-pk portfolio.
        sb.append(" AND p.users_pk1 = maxresults.users_pk1  ");
        sb.append(" AND p.prtfl_tmplt_pk1 = maxresults.prtfl_tmplt_pk1 ");
        sb.append(" AND p.pk1 = maxresults.maxpk1  ");
      }
     if(_searchType.compareTo(SearchType.INPROGRESS_SUBMISSIONS) == 0)
      {
        // A non-null in-progress reviewer key means at least one review with status 'D' exists for
        // the portfolio.
        sb.append(" AND inProgressEval.evalIPPk is not null ");
      }
      if(_searchType.compareTo(SearchType.UNEVALUATED_SUBMISSIONS) == 0)
      {
        // The count includes reviews of every status, so a portfolio with only an in-progress
        // review is not treated as unevaluated.
        sb.append("  AND ( ").append(sbEvaluationCount).append(" ) = 0 ");
      }
      // Criteria are appended last so their placeholders follow all the fixed ones.
      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      // Example: LATEST_SUBMISSION with criteria binds deployment id at 1, 'Y' at 2, deployment id
      // at 3 and criteria from 4; other types bind 'Y' at 1, deployment id at 2 and criteria from
      // 3.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      if (_searchType.compareTo(SearchType.LATEST_SUBMISSION) == 0)
      {
        Bb5Util.setId(stmt, ++bindIndex, _deploymentId);
      }
      DbUtil.setChar(stmt, ++bindIndex, 'Y');
      Bb5Util.setId(stmt, ++bindIndex, _deploymentId);

      // The BindIndex starts at the next free position, so criteria values never overwrite the
      // fixed binds.
      if (getQuerySupport().containsCriteria()) 
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      
      return(stmt);
    }
    
    /**
     * Handles row processing and unmarshalling
     */
    @Override
    protected void addRow(User         submitter,
                          User         evaluator,
                          Calendar     cal, 
                          int          nEval,
                          boolean      isInProgress)
      throws PersistenceException, 
             SQLException
    {
      // The inherited unmarshaller reads the "p" columns of the current row into a Portfolio; the
      // other arguments come from the row through the base class.
      Portfolio portfolio = (Portfolio) _um.unmarshall();
      EPortfolioResponseDetailView prtflView = new EPortfolioResponseDetailView(submitter, evaluator, portfolio);
      prtflView.setEvalDate(cal);
      prtflView.setEvaluationCount(nEval);
      prtflView.setEvaluationInProgress(isInProgress);
      addResult(prtflView);
    }

    /**
     * Initializes unmarshaller
     */
    @Override
    protected DbBbObjectMapUnmarshaller createUnmarshaller()
    {
      // The map and alias must match those used for the select list, or the unmarshaller would
      // look for columns the statement does not return.
      DbBbObjectMapUnmarshaller unmarshaller = new DbBbObjectMapUnmarshaller(PortfolioDbMap.SUBMISSION_MAP, 
                                                                             PORTFOLIO);
      return unmarshaller;
    }
  }  
}
