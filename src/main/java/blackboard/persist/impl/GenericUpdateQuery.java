package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.query.DbMappingBinder;
import blackboard.persist.impl.mapping.query.DbMappingQuerySupport;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Generic Update Query class. Users of this class
 * may set the value of any columns that are visible on the DbMapping supplied
 * to the constructor and place an optional criteria on update.
 */
public class GenericUpdateQuery extends ModificationQuery {
  /**
   * Map containing all the columns to be included in the SET clause of the update statement
   */
  protected LinkedHashMap<DbMapping, Object> _setMap;

  /**
   * Main DbObjectMap this query is associated with.
   */
  protected DbObjectMap _primaryMap;

  /**
   * Holds the criteria and the map registered under a null alias.
   */
  private DbMappingQuerySupport _querySupport = new DbMappingQuerySupport(this);

  /**
   * Constructor.
   * 
   * @param map the main datamap this query is associated with
   */
  public GenericUpdateQuery(DbObjectMap map) {
    // A linked map keeps SET columns in insertion order so the SQL and the bound values line up.
    _setMap = new LinkedHashMap<DbMapping, Object>();
    _primaryMap = map;

    getQuerySupport().getDbMappingQueryContext().registerMap(null, map);
  }

  /**
   * Set the value (to be included in the SET clause) for a given attribute name.
   * 
   * @param attributeName the name of the attribute who's value is to be included in the SET clause.
   * @param value the value to set attributeName to
   */
  public void set(String attributeName, Object value) {
    // Setting the same attribute twice replaces its value and keeps its first position.
    DbMapping theMapping = _primaryMap.getMapping(attributeName);

    if (theMapping != null) {
      String[] columns = theMapping.getColumns();
      // Multi-column mappings are rejected because the SET clause writes one column per entry.
      if (columns.length > 1)
        throw new IllegalStateException("Column does not exist in the mapping this " + "query was created with");

      _setMap.put(theMapping, value);
    } else
      throw new IllegalStateException("Column does not exist in the mapping this " + "query was created with");
  }

  /**
   * @return the SQL for this query
   */
  public String getSqlQuery() {
    StringBuilder sql = new StringBuilder("UPDATE ");
    sql.append(_primaryMap.getTableName());
    sql.append(" SET ");
    boolean first = true;

    // With no set() calls the SQL has an empty SET clause.
    for (Iterator<DbMapping> i = _setMap.keySet().iterator(); i.hasNext();) {
      if (!first)
        sql.append(", ");

      first = false;

      DbMapping theMapping = i.next();

      // set() only accepts single-column mappings
      String[] columns = theMapping.getColumns();
      sql.append(columns[0]);
      sql.append("=?");
    }

    QuerySupport qs = getQuerySupport();
    // With no criteria there is no WHERE clause and every row of the table is updated.
    if (qs.containsCriteria()) {
      String whereClause = qs.getCriteria().generateSql();
      sql.append(" WHERE ");
      sql.append(whereClause);
    }

    return sql.toString();
  }

  public void bind(PreparedStatement stmt, BindIndex index) throws SQLException {
    Object theValue;
    DbMappingBinder binder;

    // SET values are bound first, then criteria values, through the same index, matching their
    // order in the SQL.
    for (Iterator<DbMapping> i = _setMap.keySet().iterator(); i.hasNext();) {
      DbMapping theMapping = i.next();
      theValue = _setMap.get(theMapping);
      binder = new DbMappingBinder(theMapping, getContainer());
      binder.bind(stmt, index, theValue);
    }

    QuerySupport qs = getQuerySupport();

    if (qs.containsCriteria()) {
      qs.bind(stmt, index);
    }
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException {
    String query = getSqlQuery();
    PreparedStatement stmt = con.prepareStatement(query);
    // A fresh index is used so binding starts at the first placeholder.
    try {
      bind(stmt, new BindIndex());
    } catch (SQLException e) {
      stmt.close();
      throw e;
    }

    return stmt;
  }

  @Override
  public String toString() {
    return getSqlQuery();
  }

  protected void setQuerySupport(DbMappingQuerySupport querySupport) {
    _querySupport = querySupport;
  }

  protected DbMappingQuerySupport getQuerySupport() {
    return _querySupport;
  }

  public Criteria getCriteria() {
    return getQuerySupport().getCriteria();
  }

  protected DbObjectMap getPrimaryMap() {
    return _primaryMap;
  }

  protected void setPrimaryMap(DbObjectMap primaryMap) {
    _primaryMap = primaryMap;
  }

}
