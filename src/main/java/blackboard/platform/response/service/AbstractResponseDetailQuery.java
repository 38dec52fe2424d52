package blackboard.platform.response.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Search over the submissions of one deployment. A subclass sets _query to its own
 * AbstractResponseSearchQuery, whose SQL selects the submission columns, the submitter (u.*), the
 * latest evaluator (eval*), the evaluator of an evaluation in progress (evalIP*) and the number of
 * evaluations (eval_count).
 */
public abstract class AbstractResponseDetailQuery
{
  /**
   * Which submissions to list.
   */
  public enum SearchType
  {
    ALL_SUBMISSIONS, LATEST_SUBMISSION, INPROGRESS_SUBMISSIONS, UNEVALUATED_SUBMISSIONS
  }

  /**
   * The fields criteria can be put on.
   */
  public enum SearchField
  {
    SUBMITTED_DATE( new SearchFieldDefinition( "submittedDate", SearchFieldDefinition.DataType.DATE ) );

    private SearchFieldDefinition _searchFieldDefinition;

    SearchField( SearchFieldDefinition searchFieldDefinition )
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    public SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }

  protected AbstractResponseSearchQuery _query;

  public SelectQuery getQuery()
  {
    return _query;
  }

  public abstract void addDateCriteria( SearchField field, SearchOperator operator, Calendar value );

  /**
   * Adds a date criterion on the table registered under the given alias.
   */
  protected void addDateCriteria( SearchField field, SearchOperator operator, Calendar value, String alias )
  {
    Criteria c = _query.getCriteria();
    SearchUtil.addCriteria( c, c.createBuilder( alias ), field.getSearchFieldDefinition(), operator, value );
  }

  /**
   * The query itself: each row gives one view, built by addRow.
   */
  protected abstract static class AbstractResponseSearchQuery extends UnmarshallSelectQuery
  {
    protected final SearchType _searchType;
    protected final Id _deploymentId;

    protected AbstractResponseSearchQuery( SearchType searchType, Id deploymentId, DbObjectMap submissionMap,
                                           DbObjectMap reviewMap )
    {
      _searchType = searchType;
      _deploymentId = deploymentId;
    }

    /**
     * Builds the view of one row and adds it to the results.
     */
    protected abstract void addRow( User submitter, User evaluator, Calendar evalDate, int evalCount,
                                    boolean isInProgress )
      throws PersistenceException, SQLException;

    @Override
    protected abstract DbBbObjectMapUnmarshaller createUnmarshaller();

    /**
     * The evaluator is the one of the latest finished evaluation, else the one of the evaluation in
     * progress.
     */
    @Override
    protected void processRow( ResultSet rst )
      throws SQLException, PersistenceException
    {
      if ( _um == null )
      {
        _um = createUnmarshaller();
        _um.init( getContainer(), rst );
      }

      User submitter = readUser( rst, "user_pk1", "user_id", "firstname", "lastname", "title", "middlename",
                                 "othername", "suffix" );
      boolean isInProgress = rst.getObject( "evalIPPk" ) != null;
      User evaluator = null;
      Timestamp evalDate = null;
      if ( rst.getObject( "evalPk" ) != null )
      {
        evaluator = readUser( rst, "evalPk", "evalUserName", "evalFirstName", "evalLastName", "evalTitle",
                              "evalMiddleName", "evalOtherName", "evalSuffix" );
        evalDate = rst.getTimestamp( "evalDateModified" );
      }
      else if ( isInProgress )
      {
        evaluator = readUser( rst, "evalIPPk", "evalIPUserName", "evalIPFirstName", "evalIPLastName",
                              "evalIPTitle", "evalIPMiddleName", "evalIPOtherName", "evalIPSuffix" );
        evalDate = rst.getTimestamp( "evalIPDateModified" );
      }
      Calendar cal = null;
      if ( evalDate != null )
      {
        cal = Calendar.getInstance();
        cal.setTime( evalDate );
      }
      addRow( submitter, evaluator, cal, rst.getInt( "eval_count" ), isInProgress );
    }

    private static User readUser( ResultSet rst, String pk, String userName, String givenName, String familyName,
                                  String title, String middleName, String otherName, String suffix )
      throws SQLException, PersistenceException
    {
      User user = new User();
      user.setId( Id.generateId( User.DATA_TYPE, rst.getInt( pk ) ) );
      user.setUserName( rst.getString( userName ) );
      user.setGivenName( rst.getString( givenName ) );
      user.setFamilyName( rst.getString( familyName ) );
      user.setTitle( rst.getString( title ) );
      user.setMiddleName( rst.getString( middleName ) );
      user.setOtherName( rst.getString( otherName ) );
      user.setSuffix( rst.getString( suffix ) );
      return user;
    }
  }
}
