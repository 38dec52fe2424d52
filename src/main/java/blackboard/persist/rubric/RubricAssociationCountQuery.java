package blackboard.persist.rubric;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.persist.rubric.impl.RubricAssociationMappingFactory;
import blackboard.persist.rubric.impl.RubricMappingFactory;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class that abstracts all functionality related to getting the count of rubric associations. It
 * exposes inner enum class that should be used to define search criteria that needs to be searched
 * whilst getting association count
 */
public class RubricAssociationCountQuery
{
  /**
   * Enum class that contains a enum value pertaining to a searchable field. It internally maintains
   * Field definition that contains meta information about the field which is to be searched.
   */
  public enum SearchField
  {
    /**
     * The deleted field
     */
    DELETED(new SearchUtil.SearchFieldDefinition("deleted", SearchUtil.SearchFieldDefinition.DataType.STRING));

    /**
     * Holds the column name and data type that SearchUtil uses to build and bind the criterion for
     * this field.
     */
    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

    SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    /**
     * @return search field definition
     */
    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }

  // Alias to the RubricAssociation Table
  private static final String RUBRIC_ASSOCIATION = "a";

  // Alias to the Rubric table
  private static final String RUBRIC = "r";

  /**
   * Column alias for the COUNT result; processRow reads the count back by this same name, so both
   * must stay in step.
   */
  private static final String RUBRIC_ASSOCIATION_COUNT = "rubric_assoc_count";

  /**
   * The select query
   */
  private SelectQuery _query;

  /**
   * @return The query
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Set the rubric id to search rubric associations for
   * 
   * @param rubricId A rubric Id
   */
  public void setRubricId(Id rubricId)
  {
    // Only one search scope can be set: the first call to setRubricId or setWorkContextId fixes
    // the query, and any later call throws.
    if (_query == null)
    {
      _query = new SearchByRubricIdQuery(rubricId);
    }
    else
    {
      throw new IllegalArgumentException("Query is already set.");
    }
  }

  /**
   * Set the work context id to search rubric associations for
   * 
   * @param workContextId A work context Id
   */
  public void setWorkContextId(Id workContextId)
  {
    if (_query == null)
    {
      _query = new SearchByWorkContextIdQuery(workContextId);
    }
    else
    {
      throw new IllegalArgumentException("Query is already set.");
    }
  }

  /**
   * This method needs to be called for each of the fields that need to be filtered.
   * 
   * @param field Field which has to be added in the criterion.
   * @param searchOperator Search operator
   * @param value Object that carries the value to be searched with. Instance type is handled
   *          inside.
   */
  public void addCriteria(SearchField field, SearchOperator searchOperator, Object value)
  {
    // Must follow setRubricId or setWorkContextId, because _query is null until one of them runs
    // and this line would throw a NullPointerException.
    Criteria c = _query.getCriteria();
    // Criteria are built against the rubric alias, so their columns must exist on the rubric
    // table; both the work context query and the rubric id query join that table.
    SearchUtil.addCriteria(c, c.createBuilder(RUBRIC), field.getSearchFieldDefinition(), searchOperator, value);
  }

  /**
   * Concrete implementation of the SelectQuery to fetch association count for a given work context. 
   */
  private class SearchByWorkContextIdQuery extends SelectQuery
  {
    private Id _workContextId;

    /**
     * Constructor
     * 
     * @param workContextId workContextId
     */
    public SearchByWorkContextIdQuery(Id workContextId)
    {
      // Fails fast on a missing or unset id rather than binding a useless value when the statement
      // is prepared.
      if (workContextId == null || !workContextId.isSet())
      {
        throw new IllegalArgumentException("Invalid work context id passed in to RubricAssociationCountQuery.");
      }
      _workContextId = workContextId;

      // Both tables are registered because this query joins rubric associations to rubrics and
      // filters on the rubric's work context.
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      qc.registerMap(RUBRIC, RubricMappingFactory.getMap());
      qc.registerMap(RUBRIC_ASSOCIATION, RubricAssociationMappingFactory.getMap());     
    }

    /**
     * The database specific prepare statement
     * 
     * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
     */
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT COUNT(a.pk1) AS " + RUBRIC_ASSOCIATION_COUNT);
      sb.append(" FROM " + RubricAssociationMappingFactory.getMap().getTableName(RUBRIC_ASSOCIATION));
      // The join limits the count to associations whose rubric belongs to the given work context.
      sb.append(" INNER JOIN " + RubricMappingFactory.getMap().getTableName(RUBRIC) + " ON " + RUBRIC_ASSOCIATION + ".rubric_pk1 = "
          +
          RUBRIC + ".pk1 ");
      sb.append(" WHERE " + RUBRIC + ".work_ctx_pk1 = ? ");

      // Extra criteria are ANDed after the work context condition, so their placeholders come
      // after the first one.
      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }
      // The work context id takes bind position 1, so any criteria binding starts at position 2.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      Bb5Util.setId(stmt, ++bindIndex, _workContextId);

      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }

      return stmt;
    }

    /**
     * Process each row returned by the query
     * 
     * @see blackboard.persist.impl.SelectQuery#processRow(java.sql.ResultSet)
     */
    protected void processRow(ResultSet rst) throws SQLException
    {
      // COUNT returns one row, so one result is added, with the value 0 when nothing matches.
      int count = rst.getInt(RUBRIC_ASSOCIATION_COUNT);
      addResult(count);
    }
  }

  /**
   * Concrete implementation of the SelectQuery to fetch association count for a given rubric id.
   */
  private class SearchByRubricIdQuery extends SelectQuery
  {
    private Id _rubricId;

    /**
     * Constructor
     * 
     * @param rubricId rubricId
     */
    public SearchByRubricIdQuery(Id rubricId)
    {
      // Fails fast on a missing or unset rubric id, in the same way as the work context query.
      if (rubricId == null || !rubricId.isSet())
      {
        throw new IllegalArgumentException("Invalid rubric id passed in to RubricAssociationCountQuery.");
      }
      _rubricId = rubricId;

      // Both tables are registered because criteria are built against the rubric alias.
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      qc.registerMap(RUBRIC, RubricMappingFactory.getMap());
      qc.registerMap(RUBRIC_ASSOCIATION, RubricAssociationMappingFactory.getMap());
    }

    /**
     * The database specific prepare statement
     * 
     * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
     */
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT COUNT(a.pk1) AS " + RUBRIC_ASSOCIATION_COUNT);
      sb.append(" FROM " + RubricAssociationMappingFactory.getMap().getTableName(RUBRIC_ASSOCIATION));
      sb.append(" INNER JOIN " + RubricMappingFactory.getMap().getTableName(RUBRIC) + " ON " + RUBRIC_ASSOCIATION + ".rubric_pk1 = "
          +
          RUBRIC + ".pk1 ");
      sb.append(" WHERE " + RUBRIC_ASSOCIATION + ".rubric_pk1 = ? ");

      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      // The rubric id takes bind position 1; criteria, if any, are bound from position 2.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      bindIndex++;
      Bb5Util.setId(stmt, bindIndex, _rubricId);

      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }

      return stmt;
    }

    /**
     * Process each row returned by the query
     * 
     * @see blackboard.persist.impl.SelectQuery#processRow(java.sql.ResultSet)
     */
    protected void processRow(ResultSet rst) throws SQLException
    {
      // The single COUNT row yields one integer result, which is 0 when no associations match.
      int count = rst.getInt(RUBRIC_ASSOCIATION_COUNT);
      addResult(count);
    }
  }
}
