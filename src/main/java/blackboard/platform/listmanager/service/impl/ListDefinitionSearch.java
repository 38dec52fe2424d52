package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Search query for ListDefinition objects.
 */
public class ListDefinitionSearch
{
  /**
   * List Manager search key, allowed to search for in a ListDefinition search.
   * 
   */
  public enum SearchKey
  {
    /**
     * Name property
     */
    Name("name"),
    /**
     * Description
     */
    Description("description");

    private String _attributeKey;

    SearchKey(String attributeKey)
    {
      _attributeKey = attributeKey;
    }

    /**
     * @see java.lang.Enum#name()
     */
    public String getName()
    {
      return super.name();
    }

    /**
     * Get the attribute (member variabel) name as a string.
     * @return string attribute key.
     */
    public String getAttributeKey()
    {
      return _attributeKey;
    }
  }
  /**
   * The same alias is hard-coded in the SQL built by LoadAvailableQuery, so both have to change
   * together.
   */
  private static final String LIST_DEF_VIEW_ALIAS = "outter_l";
  
  private SelectQuery _query;
  private String _whereClause;
  private String _whereValue;

  /**
   * Creates a search; with a set work context id only definitions available in that context are loaded.
   */
  private ListDefinitionSearch(Id workContextId)
  {
    // A null id and an unset id both fall back to the plain view query with no work context
    // filter.
    if( null == workContextId || !workContextId.isSet() )
      _query = createQuery();
    else
      _query = new ListDefinitionSearch.LoadAvailableQuery(workContextId);
  }
  
  /**
   * 
   * @return general search instance
   */
  public static ListDefinitionSearch getGeneralSearchInstance()
  {
    return new ListDefinitionSearch(null);
  }
  
  /**
   * 
   * @param workContextId
   * @return load available search instance
   */
  public static ListDefinitionSearch getLoadAvailableSearchInstance(Id workContextId)
  {
    return new ListDefinitionSearch(workContextId);
  }

  /**
   * Search Query Use this query to load ListDefinition objects from persistence
   * 
   * @return the search query
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * This query loads single objects, so each row holds one ListDefinition and no joined objects.
   */
  private SimpleJoinQuery createQuery()
  {
    SimpleJoinQuery q = new SimpleJoinQuery(ListDefRecordViewDbMap.MAP, LIST_DEF_VIEW_ALIAS);
    q.setSingleObject(true);
    return q;
  }
  
  /**
   * Add Search parameter
   * @param key
   * @param value
   * @param op
   */
  public void addSearchParameter(SearchKey key, Object value, SearchOperator op)
  {
    // The criterion goes onto _query, but LoadAvailableQuery builds its own SQL from _whereClause
    // and _whereValue, so both paths are filled in here.
    Criteria c = _query.getCriteria();

    c.add(op.buildCriteria(c, key.getAttributeKey(), value));

    // the search value is bound as a statement parameter
    String strValue = (String)value;
    // Only the last call survives: every call replaces the where clause and clears the bound
    // value.
    _whereValue = null;
    // The column is the enum constant's name ("Name" or "Description"), not its attribute key.
    _whereClause = " where " + LIST_DEF_VIEW_ALIAS + "." + key;
    
    switch(op)
    {
      case Contains :
        _whereClause += " like ?";
        // Example: "abc" is bound as "%abc%"; wildcards inside the value are not escaped.
        _whereValue = "%" + strValue + "%";
        break;
      case StartsWith :
        _whereClause += " like ?";
        _whereValue = strValue + "%";
        break;
      case Equals :
        _whereClause += " = ?"; 
        _whereValue = String.valueOf(strValue);
        break;
      // NotBlank binds no value, so _whereValue stays null and the statement skips that parameter.
      case NotBlank :
        _whereClause += (" is not null AND ltrim(rtrim(" + LIST_DEF_VIEW_ALIAS + "." + key + ")) <> ''");
      }
  }

  /**
   * Loads List Defintions with the add'l criteria of the availability boolean
   * being set to true.
   * 
   */
  public void addFilterByAvailabilityParameter()
  {
    Criteria c = _query.getCriteria();
    c.add(c.equal("isAvailable", true));
  }
  
  /**
   * Inner class so that it can read the enclosing search's where clause and value while it
   * prepares the statement.
   */
  private class LoadAvailableQuery extends UnmarshallSelectQuery
  {    
    private Id  _workContextId;
    
    private LoadAvailableQuery(Id workContextId)
    {
      _workContextId = workContextId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(ListDefRecordViewDbMap.MAP, LIST_DEF_VIEW_ALIAS);
    }

    
    /* (non-Javadoc)
     * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
     */
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String selectClause = null;
      String localWhereClause = "";
      // available to the overall system and available in the current work context.
      if(null != _workContextId && _workContextId.isSet())
      {
        StringBuffer buf = new StringBuffer("select %s ");        
        buf.append("FROM list_definition_vw outter_l ");
        buf.append("       LEFT OUTER JOIN work_ctx_list_def wcld ON outter_l.pk1 = wcld.list_definition_pk1 ");
        // The first "?" is in this join, so the work context id must be bound before the search
        // value.
        buf.append("       LEFT OUTER JOIN x_work_ctx_vw x ON wcld.work_ctx_pk1 = x.ancestor_pk1 AND x.ancestor_pk1 <> ? ");
        selectClause = buf.toString();
          
        localWhereClause  = " outter_l.available_ind = 'Y' AND ";
        buf = new StringBuffer();
        buf.append("  ((outter_l.context_avail_ind = 'A') ").append("OR ");
        buf.append("   (outter_l.context_avail_ind = 'S' AND wcld.work_ctx_pk1 = ?) OR ");
        buf.append("   (outter_l.context_avail_ind = 'C' AND (wcld.work_ctx_pk1 = ? OR x.descendant_pk1 = ?))) ");
        localWhereClause += buf.toString();
      }
      else
      {
        selectClause = "select %s from list_definition_vw outter_l "  + " ";
        localWhereClause += "outter_l.available_ind = 'Y' and outter_l.context_avail_ind = 'A' ";
      }
    
      // The "%s" in the select clause is filled with the view's column list under the outter_l
      // alias.
      String sql = String.format(selectClause, ListDefRecordViewDbMap.MAP.getSelectColumnListSql(LIST_DEF_VIEW_ALIAS));
      // Without a prior addSearchParameter _whereClause is null and only the local clause is
      // used.
      String whereClause = ListDefinitionSearch.this._whereClause;
      sql += ( null == whereClause ) ? " where " + localWhereClause : whereClause + " AND " + localWhereClause;
      PreparedStatement stmt = con.prepareStatement(sql);   
      boolean hasContext = null != _workContextId && _workContextId.isSet();
      // Binding order follows the "?" order in the SQL: the join id, then the search value, then
      // the three context ids in the where clause.
      int index = 1;
      if(hasContext)
      {
        Bb5Util.setId(stmt, index++, _workContextId);
      }
      String whereValue = ListDefinitionSearch.this._whereValue;
      if(null != whereValue)
      {
        stmt.setString(index++, whereValue);
      }
      if(hasContext)
      {
        Bb5Util.setId(stmt, index++, _workContextId);
        Bb5Util.setId(stmt, index++, _workContextId);
        Bb5Util.setId(stmt, index++, _workContextId);
      }
    return stmt;

    }  
  }
}
