package blackboard.platform.portfolio.service;

import blackboard.persist.SearchOperator;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.portfolio.service.impl.PortfolioTemplateDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A class to screen for Portfolio Templates
 */
public final class PortfolioTemplateSearch
{
  /**
   * One query per search object. Criteria added through addCriteria build up on it and are not
   * reset.
   */
  private final SearchQuery _query = new SearchQuery();

  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Add some limiting criteria to this search for Portfolio Templates.
   * If a criteria is set, that criteria is required for items returned from this search.
   * 
   * @param field The field within this object to filter on.
   * @param operator The operator to use when filtering field vs. value
   * @param value The value to check. 
   */
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    Criteria criteria = _query.getCriteria();
    // Every call adds one more condition. Repeating a field adds a second condition instead of
    // replacing the first.
    SearchUtil.addCriteria(criteria, criteria.createBuilder(), field.getSearchFieldDefinition(), operator, value);
  }

  /**
   * Holds the column definition/reference information used to create database filters
   */
  public enum SearchField {
    NAME(new SearchUtil.SearchFieldDefinition("name", SearchUtil.SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

    SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }
  
  /**
   * Selects templates that are not tied to a work context.
   */
  private class SearchQuery
      extends UnmarshallSelectQuery
  {
    private SearchQuery()
    {
      // Registers the map with a null alias, so criteria SQL refers to unqualified column names,
      // just as the WHERE clause below does.
      getQuerySupport().getDbMappingQueryContext().registerMap(null, PortfolioTemplateDbMap.MAP);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return (new DbBbObjectMapUnmarshaller(PortfolioTemplateDbMap.MAP));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");
      sb.append(PortfolioTemplateDbMap.MAP.getSelectColumnListSql());
      sb.append(" FROM ");
      sb.append(PortfolioTemplateDbMap.MAP.getTableName());
      // Only templates with no work context are ever returned, even when no criteria are set.
      sb.append(" WHERE ( work_ctx_pk1 IS NULL ) ");
      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      // Binding starts at 1 because the fixed SQL has no placeholders of its own.
      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(1));
      }
      return stmt;
    }
  }
}
