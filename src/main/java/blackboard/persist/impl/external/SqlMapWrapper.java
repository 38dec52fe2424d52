package blackboard.persist.impl.external;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.util.StringUtil;

/**
 * A class used to wrap a DbObjectMap to make it easier to
 * use it from within a Velocity context.
 * 
 */
public class SqlMapWrapper
{
  private DbObjectMap _map = null;
  private Object _obj = null;
  private String _tableAlias = null;
  /**
   * Set only by getColumns. The helper builds unmarshallers only for wrappers where this is true.
   */
  private boolean _includedInSelect = false;
  
  /**
   * A constructor for the SqlMapWrapper.
   */
  public SqlMapWrapper(DbObjectMap map, Object obj)
  {
    _map = map;
    _obj = obj;
  }
  
  /**
   * Returns the DbObjectMap being wrapped.
   */
  public DbObjectMap getMap()
  {
    return _map;
  }
  
  /**
   * Returns the example object to be used with the map.
   */
  public Object getObject()
  {
    return _obj;
  }
  
  /**
   * Returns the table alias last used to fetch map information.
   */
  public String getTableAlias()
  {
    return _tableAlias;
  }
  
  /**
   * @return true if the getColumns() was used as part of the select clause in a query, false otherwise.
   */
  public boolean wasIncludedInSelect()
  {
    return _includedInSelect;
  }
  
  /**
   * Returns the list of columns that represent the map being wrapped.  If no
   * table alias was previously set, the table name will be used.
   */
  public String getColumns()
  {
    // Any call sets the flag, even when the columns are used outside the select clause.
    _includedInSelect = true;
    
    if(StringUtil.notEmpty(_tableAlias))
      return _map.getSelectColumnListSql(_tableAlias);
    else
      return _map.getSelectColumnListSql();
  }
  
  /**
   * Returns the list of columns that represent the map being wrapped.
   * 
   * @param tableAlias The alias used in the select clause that corresponds to the map being wrapped.
   */
  public String getColumns(String tableAlias)
  {
    // The alias persists for later getTable, getColumns and getColumnAlias calls and for the
    // unmarshaller, and the last alias set wins.
    _tableAlias = tableAlias;
    
    return getColumns();
  }
  
  /**
   * Returns the table name associated with the database map.  If no
   * table alias was previously set, the table name will be used.
   */
  public String getTable()
  {
    if(StringUtil.notEmpty(_tableAlias))
      return _map.getTableName(_tableAlias);
    else
      return _map.getTableName();
  }
  
  /**
   * Returns the table name associated with the database map.
   * 
   * @param tableAlias The alias used in the select clause that corresponds to the map being wrapped.
   */
  public String getTable(String tableAlias)
  {
    _tableAlias = tableAlias;
    
    return getTable();
  }
  
  /**
   * Builds a column alias suitable for assigning a column from a mapping to its own name.
   * 
   * @param columnName The base column name.
   */
  public String getColumnAlias(String columnName)
  {
    // The alias is null if neither getColumns(alias) nor getTable(alias) was called.
    return MappingUtils.buildColumnAlias(_tableAlias, columnName);
  }
}
