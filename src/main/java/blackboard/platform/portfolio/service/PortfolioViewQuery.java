/*
 * Lists a user's portfolios by building one SQL UNION of two sources. The first is the user's
 * top-level prtfl rows, with comment, submission, read and review counts. The second is the user's
 * legacy pflio rows, which carry only a comment count. Callers must set the filter and criteria
 * before running getQuery, because the inner SearchQuery reads _filterType, _critStr,
 * _legacyCritStr and _searchStr from this object only when it prepares the statement. processRow
 * turns each row into a PortfolioView and uses the type column (1 or 2) to tell the two sources
 * apart.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.portfolio.Portfolio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>A portfolio View query to obtain list of Portfolios and Portfolio Templates
 * <p>Portfolio View query represents both legacy Portfolio and non-legacy Portfolio Templates.
 * <br>Counts all comments on each object. 
 */
public final class
    PortfolioViewQuery
{
  private final SearchQuery _query;
  /**
   * Only this flag, set by setCriteria, decides whether the criteria SQL and its binds are added;
   * addCriteria fills in the strings but leaves the flag as it is, so a search needs both calls.
   */
  private boolean _criteria;
  private String _critStr;
  private String _legacyCritStr;
  private String _searchStr;

  public static enum FilterType
  {
    NOFILTER, NOSUBMISSIONS, SOMESUBMISSIONS, NOEVALUATIONS, SOMEEVALUATIONS
  }

  private FilterType _filterType;

  public PortfolioViewQuery( final Id userId)
  {
    _query = new SearchQuery(userId);
    _filterType=FilterType.NOFILTER;
  }

  public SearchQuery
      getQuery()
  {
    return _query;
  }

  public String getSearchStr()
  {
    return this._searchStr;
  }
  
  public void setCriteria( final boolean criteria )
  {
    this._criteria = criteria;
  }

  public boolean containsCriteria()
  {
    return _criteria;
  }

  public void addCriteria( SearchPortfolioField p,
                           SearchOperator operator,
                           Object value )
  {
    // Escapes the LIKE wildcards with '!', which getSql declares as the escape character; '!' is
    // doubled first so the escapes added next are not doubled again. For "5%_x" the text becomes
    // "5!%!_x", and Contains then turns it into "%5!%!_x%". A value that is not a String fails the
    // cast.
    _searchStr = (String) value;
    _searchStr=_searchStr.replace("!","!!");
    _searchStr=_searchStr.replace("_","!_");
    _searchStr=_searchStr.replace("%","!%");
    if ( p == SearchPortfolioField.NAME )
    {
      switch ( operator )
      {
        case Equals:
          // Equals still uses LIKE, but because wildcards are escaped and none are added, it
          // matches the whole title exactly.
          _critStr = " AND p.title like ? ";
          _legacyCritStr = " AND f.title like ? ";
          break;

        case Contains:
          _searchStr = "%" + _searchStr + "%";
          _critStr = " AND p.title like ? ";
          _legacyCritStr = " AND f.title like ? ";
          break;

        case StartsWith:
          _searchStr = _searchStr + "%";
          _critStr = " AND p.title like ? ";
          _legacyCritStr = " AND f.title like ? ";
          break;

        default:
          // Only Equals, Contains and StartsWith are accepted, for either field.
          throw new IllegalArgumentException( "cannot search using "+operator.name()+" operator on"
                                              + "portfolio  criteria");
      }
    }
    else if ( p == SearchPortfolioField.DESCRIPTION )
    {
      switch ( operator )
      {
        case Equals:
          _critStr = " AND p.description like ? ";
          _legacyCritStr = " AND f.description like ? ";
          break;

        case Contains:
          _searchStr = "%" + _searchStr + "%";
          _critStr = " AND p.description like ? ";
          _legacyCritStr = " AND f.description like ? ";
          break;

        case StartsWith:
          _searchStr = _searchStr + "%";
          _critStr = " AND p.description like ? ";
          _legacyCritStr = " AND f.description like ? ";
          break;

        default:
          throw new IllegalArgumentException( "cannot search using "+operator.name()+" operator on"
                                              + "portfolio  criteria");
      }
    }
  }

  public static enum SearchPortfolioField
  {
    NAME, DESCRIPTION;

    public String getName()
    {
      return this.name();
    }

  }

  public void setFilterType(FilterType filterType)
  {
    this._filterType = filterType;
  }

  /**
   * Non-static so that it can read the enclosing query's filter and criteria fields at the moment
   * the statement is prepared.
   */
  private class SearchQuery extends SelectQuery
  {
    private final Id _userId;

    private SearchQuery( final Id userId )
    {
      _userId = userId;
    }

    @Override
    protected final Statement prepareStatement( final Connection con ) throws SQLException
    {
      // Bind positions follow the order of the placeholders in getSql: the user id for prtfl, then
      // its search text, then the user id for pflio, then its search text; without criteria only
      // the two user ids are bound.
      PreparedStatement stmt = con.prepareStatement( getSql() );
      Bb5Util.setId( stmt, 1, _userId );

      if ( containsCriteria() )
      {
        stmt.setString( 2, _searchStr );
        Bb5Util.setId( stmt, 3, _userId );
        stmt.setString( 4, _searchStr );
      } else
      {
        Bb5Util.setId( stmt, 2, _userId );
      }
      return stmt;
    }
    
    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      String sqlEscape=" escape '!' ";
      // The type column is 1 for prtfl rows and 2 for legacy rows, and processRow uses it to
      // choose the PortfolioView type.
      sql.append( " select p.title ptname, p.description ptdesc, p.basic_ind isBasic, p.available_ind ptavail, work_ctx_pk1 context, p.pk1 pkint, p.comment_enabled_ind isCommentEnabled, " + "1 type, ");
      sql.append( " (select count(pct.user_comment_pk1) from prtfl_comment pct where " + "pct.prtfl_pk1 = p.pk1 )cnt, ");
      //Subittal Counts
      sql.append( " (select count(parent_pk1) from prtfl where parent_pk1 = p.pk1 and " + "submission_date is not null )submission_cnt, ");
      //Evaluation Counts
      sql.append( " (select count(pr.pk1) from prtfl_review pr, prtfl p2 where p2.pk1 = pr.prtfl_pk1 " + "and p2.parent_pk1 = p.pk1 and pr.status = 'P' and pr.read_ind = 'Y') read_cnt, ");
      // The review count takes every review with status 'P' on this portfolio's submitted copies;
      // read_cnt counts only those reviews that are also marked read.
      sql.append( " (select count(pr.pk1) from prtfl_review pr, prtfl p2 where p2.pk1 = pr.prtfl_pk1 " + "and p2.parent_pk1 = p.pk1 and pr.status = 'P' )review_cnt ");
      //main query from list of templates and not templates
      sql.append( " from prtfl_tmplt pt right outer join prtfl p on pt.pk1=p.prtfl_tmplt_pk1 " );

      // query for ID
      sql.append( " where p.users_pk1=? " );

      // only top-level portfolios, not submitted copies
      sql.append( " and p.parent_pk1 IS NULL " );

      // add criteria if set
      if ( containsCriteria() )
      {
        sql.append( _critStr );
        sql.append( sqlEscape );
      }

      //Filter Support
      switch(_filterType)
      {
        // The filter subqueries repeat the count expressions because a WHERE clause cannot refer
        // to select-list aliases; the evaluation filters count reviews of any status, unlike
        // review_cnt.
        case NOSUBMISSIONS:
          sql.append(" and (select count(parent_pk1) from prtfl where parent_pk1 = p.pk1 "+
              "and submission_date is not null ) = 0 ");
          break;
        case SOMESUBMISSIONS:
          sql.append(" and (select count(parent_pk1) from prtfl where parent_pk1 = p.pk1 "+
              "and submission_date is not null ) > 0 ");
          break;
        case NOEVALUATIONS:
          sql.append(" and (select count(pr.pk1) from prtfl_review pr, prtfl p2 where p2.pk1 = "+
              "pr.prtfl_pk1 and p2.parent_pk1 = p.pk1) = 0 ");
          break;
        case SOMEEVALUATIONS:
          sql.append(" and (select count(pr.pk1) from prtfl_review pr, prtfl p2 where p2.pk1 = "+
              "pr.prtfl_pk1 and p2.parent_pk1 = p.pk1) > 0 ");
          break;
      }
      
      // union the two queries together
      sql.append( " union " );

      // Legacy rows have no basic flag, context or submissions, so these columns are constants or
      // NULL to match the first select's column list, and comments are always reported as enabled.
      sql.append( " select f.title ptname, f.description ptdesc, null isBasic, f.available_ind ptavail, 0 context, f.pk1 " +
                  "pkint, 'Y' isCommentEnabled, 2 type, " );
      sql.append( " (select count(pc.users_pk1) from pflio_comment pc where " +
                  "pc.pflio_pk1=f.pk1) cnt, " );
      sql.append( " NULL submission_cnt, " );
      sql.append( " NULL read_cnt, ");
      sql.append( " NULL review_cnt ");

      //legacy portfolios
      sql.append( " from pflio f" );

      // query for ID
      sql.append( " where f.owner_users_pk1=?" );

      // add criteria if set
      if ( containsCriteria() )
      {
        sql.append( _legacyCritStr );
        sql.append( sqlEscape );
      }

      //legacy does not have Submission so if the Filter is applied, excludes the legacy list
      if( _filterType != FilterType.NOFILTER)
      {
        // This always-false condition keeps the legacy branch valid SQL while it returns no rows,
        // since legacy portfolios have no submissions or evaluations to filter on.
        sql.append(" and 1 = 0 ");       
      }

      return sql.toString();
    }

    @Override
    public void processRow( final ResultSet rs ) throws SQLException, PersistenceException
    {
      PortfolioView pView = new PortfolioView();
      pView.setName( rs.getString( "ptname" ) );
      pView.setDescription( rs.getString( "ptdesc" ) );
      pView.setAvailabile( DbUtil.ynToBoolean( rs.getString( "ptavail" ) ) );
      // The key is read as an int and turned back into an Id of the Portfolio data type, for rows
      // from both sources.
      Id portfolioId = Id.generateId( Portfolio.DATA_TYPE, String.valueOf( rs.getInt( "pkint" ) ) );
      pView.setPortfolioId( portfolioId );
      pView.setCommentCount( rs.getString( "cnt" ) );
      pView.setSubmissionCount( rs.getString( "submission_cnt" ) );
      // getInt turns the NULL counts of legacy rows into 0, while the submission count, read with
      // getString, stays null.
      pView.setReadCount(rs.getInt("read_cnt"));
      pView.setReviewCount(rs.getInt("review_cnt"));
      pView.setCommentEnabled( DbUtil.ynToBoolean( rs.getString( "isCommentEnabled" ) ) );
      int type = rs.getInt( "type" );
      // Type 1 rows become BASIC or EVAL according to their basic flag; type 2 rows become LEGACY.
      if ( type == 1 )
      {
        boolean isBasic = DbUtil.ynToBoolean( rs.getString( "isBasic" ) );
        if ( !isBasic )
        {
          pView.setTypeEnum( PortfolioView.Type.EVAL_PORTFOLIO );
        }
        else if ( isBasic )
        {
          pView.setTypeEnum( PortfolioView.Type.BASIC_PORTFOLIO );
        }
      }
      else if ( type == 2 )
      {
        pView.setTypeEnum( PortfolioView.Type.LEGACY_PORTFOLIO );
      }
      addResult( pView );
    }

  }

}
