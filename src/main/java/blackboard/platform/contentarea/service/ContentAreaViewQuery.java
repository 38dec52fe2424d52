/*
 * Loads a user's top-level content areas, sorted by title, as ContentAreaView objects that also
 * say whether each area is linked to a portfolio. The outer class only wraps a SearchQuery, and
 * addCriteria just stores search parameters. When the query runs, prepareStatement builds the SQL,
 * which turns those parameters into criteria, then binds the user id and any criteria values.
 * processRow then unmarshals each row into a content area and reads the extra portfolio_count
 * column.
 */
package blackboard.platform.contentarea.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.impl.ContentAreaDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Query that loads the top-level content areas of a user as ContentAreaView objects,
 * including whether each content area is associated with a portfolio.
 *  
 */
public final class ContentAreaViewQuery
{
  /**
   * Constructor.
   * 
   * @param userId The id of the user
   */
  public ContentAreaViewQuery(Id userId)
  {
    _query = new SearchQuery(userId);
  }
  
  /**
   * Returns a select query based on this query.
   * @return SelectQuery An instance of SelectQuery class
   */
  public SelectQuery getQuery()
  {
    return _query;
  }
  
  /**
   * Adds a search criteria based on the passed-in field and value
   * @param field SearchField member's value.
   * @param operator the comparison operator for the search
   * @param value the value getting matched against the field
   */
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    _query.addCriteria(field, operator, value);
  }

  private final SearchQuery _query;
  
  
   private static class SearchQuery extends UnmarshallSelectQuery
  {
    public static final String CONTENT_AREA_ALIAS = "c";
    
    private SearchQuery(Id userId)
    {
      _userId = userId;
      
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Registers the content area map under alias c; the hand-written c. prefixes in getSql and
      // the unmarshaller from createUnmarshaller rely on this same alias.
      qc.registerMap(CONTENT_AREA_ALIAS, ContentAreaDbMap.MAP);
    }
    
    @Override
    protected final Statement prepareStatement(Connection con)
      throws SQLException
    {
      // Bind id
      int bindIndex = 0;
      // getSql must run before the criteria are bound, since that is where the stored parameters
      // become the criteria that containsCriteria then checks.
      PreparedStatement stmt = con.prepareStatement(getSql());
      // The user id fills the only placeholder before the criteria, so it takes index 1 and
      // criteria binding starts at BindIndex(2), matching the order the placeholders appear in the
      // SQL text.
      Bb5Util.setId(stmt, ++bindIndex, _userId);
      
      // Bind criteria
      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      
      return stmt;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      
      sql.append(" select  ");

      String contentAreaColumns = ContentAreaDbMap.MAP.getSelectColumnListSql(CONTENT_AREA_ALIAS);
      sql.append(contentAreaColumns);
      // Correlated subquery counting portfolio links for each content area; processRow reads it
      // back by the name portfolio_count, so the two names must match.
      sql.append(", (select count(").append("pc.cntnt_pk1").append(") from prtfl_cntnt pc where ").append("pc.cntnt_pk1=").append(CONTENT_AREA_ALIAS).append(".pk1").append(") ").append("portfolio_count");
      
      
      sql.append(" FROM ");
      
      // Add table names
      sql.append(ContentAreaDbMap.MAP.getTableName(CONTENT_AREA_ALIAS));

      // Add user owner criteria
      sql.append(" where ").append(CONTENT_AREA_ALIAS).append(".users_pk1=? ");
      // Requiring a null parent keeps only the user's top-level content areas.
      sql.append(" AND ").append(CONTENT_AREA_ALIAS).append(".parent_pk1 IS NULL ");
      // Add other criteria or search
      if (_criteriaList.size() > 0)
      {
        sql.append(" AND ");
        SearchParameter sp = (SearchParameter)_criteriaList.get(0);
        Criteria c = getCriteria();
        Object value = sp._value;
        SearchUtil.addCriteria(c, c.createBuilder(), sp._key.getSearchFieldDefinition(), sp._op, value);

        sql.append(getQuerySupport().getCriteria().generateSql());
      }
      
      // Add order by
      sql.append(" order by ").append(CONTENT_AREA_ALIAS).append(".title ");
      
      return sql.toString();
    }
    
    @Override
    public void processRow(ResultSet rs) throws SQLException, PersistenceException
    {
      if (_um == null)
      {
        // The unmarshaller is created and bound to the result set on the first row only, then
        // reused for every later row of the same result set.
        _um = createUnmarshaller();
        _um.init(getContainer(), rs);
      }

      ContentAreaView caView = new ContentAreaView();
      caView.setContentArea((ContentArea)_um.unmarshall());
      int count = rs.getInt("portfolio_count");
      // Any count above zero, for example 2 linked portfolio rows, marks the area as associated,
      // and zero marks it as not associated.
      if(count > 0)
      {
        caView.setPortfolioAssociation(true);
      }
      else if(count == 0)
      {
        caView.setPortfolioAssociation(false);
      }
      
      addResult(caView);
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(ContentAreaDbMap.MAP, CONTENT_AREA_ALIAS);
    }
   
    
    public void addCriteria(SearchField field, SearchOperator operator, Object value)
    {
      // Only records the parameter; it becomes SQL when getSql runs during statement preparation,
      // so criteria must be added before the query executes.
      _criteriaList.add(new SearchParameter(field, value, operator));
    }
    
    private final List<SearchParameter> _criteriaList = new ArrayList<SearchParameter>();
    private final Id _userId;
    
  }
  
  private static class SearchParameter
  {
    public SearchParameter(SearchField key, Object value, SearchOperator op)
    {
      _key = key;
      _value = value;
      _op = op;
    }
    
    private SearchField _key;
    private Object _value;
    private SearchOperator _op;
  }
  
  /**
   * The searchable fields for {@link blackboard.platform.contentarea.ContentArea} class
   */
  public static enum SearchField
  {
    /**
     * Each field gives the column name and data type that SearchUtil uses to build a criterion
     * against it.
     */
    NAME(new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)), 
    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));
    
    private SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }
    
    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
    
    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;
  }
}
