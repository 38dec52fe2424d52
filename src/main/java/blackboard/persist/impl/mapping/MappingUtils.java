package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A utilities class for mappings.
 */
public class MappingUtils
{
  /**
   * Constant for allowing duplicate columns<br/>
   * Defaulted to true<br/>
   */
  public static boolean ALLOW_DUPLICATE_COLUMNS = true;
  
  /**
   * Constant for disallowing duplicate columns<br/>
   * Defaulted to false<br/>
   */
  public static boolean DO_NOT_ALLOW_DUPLICATE_COLUMNS = false;
  
  private MappingUtils()
  {
  }

  /**
   * Builds a column alias from a given table/prefix and a given column name
   * 
   * @param strTableAlias
   * @param strColumnName
   * 
   * @return a column alias
   */
  public static String buildColumnAlias(String strTableAlias, String strColumnName)
  {
    // A null or empty table alias yields the bare column name, so callers without table aliases
    // get unqualified, unaliased columns.
    if (StringUtil.isEmpty(strTableAlias))
    {
      return strColumnName;
    }
    // The double underscore separates alias and column, e.g. "u" and "pk1" give "u__pk1". The
    // assertion only fires with assertions enabled; 30 characters is the limit the derived alias
    // is held to.
    String str = strTableAlias + "__" + strColumnName;
    assert str.length() <= 30 : String.format("Derived column length is too long: %s", str);
    return str;
  }

  /**
   * Generates a list of all of the columns/expressions relevant for this mapping.  The list is generated for every
   * column (that is, push down functions are expanded prior to generation).  The columns are returned in the order
   * matching the column definitions from the provided list of mappings. <br/>
   * 
   * The columns names and aliases have the table alias pre-appended. If the table alias is blank, the column name is returned without
   * modifications (for queries where table aliases are not supported).  See {@link DbMapping#getColumns()} for more information.
   * 
   * @param mappingList  The list of mappings to select
   * @param strTableAlias The alias of the table, which can cause ambiguity if not supplied.  If blank, table aliases
   *                   are not added.
   * @param database   The database to use
   * 
   * @return A comma delimited list of columns with aliases.
   */
  public static String getSelectColumnListSql(List<DbMapping> mappingList, String strTableAlias, BbDatabase database)
  {
    // Delegates with column aliases on and duplicates allowed, so a column appearing in two
    // mappings is selected twice.
    return getSelectColumnListSql(mappingList, strTableAlias, database, true, ALLOW_DUPLICATE_COLUMNS);
  }

  /**
   * Generates a list of all of the columns/expressions relevant for this mapping.  The list is generated for every
   * column (that is, push down functions are expanded prior to generation).  The columns are returned in the order
   * matching the column definitions from the provided list of mappings. <br/>
   * 
   * The columns names and aliases have the table alias pre-appended. If the table alias is blank, the column name is returned without
   * modifications (for queries where table aliases are not supported).  See {@link DbMapping#getColumns()} for more information.
   * 
   * @param mappingList    The list of mappings to select
   * @param strTableAlias  The alias of the table, which can cause ambiguity if not supplied.  If blank, table aliases
   *                       are not added.
   * @param database       The database to use
   * @param aliased        true if the column names including alias should be returned, false otherwise
   * @param allowDuplicate true if duplicate columns should be allowed
   * 
   * @return A comma delimited list of columns with aliases.
   */
  public static String getSelectColumnListSql(List<DbMapping> mappingList, String strTableAlias, BbDatabase database,
      boolean aliased,
      boolean allowDuplicate)
  {
    StringBuffer sql  = new StringBuffer();
    Set<String>  distinctColumns  = new HashSet<String>();
    
    // Tracks whether the previous mapping appended nothing; the separator was then never written,
    // so no second one is added before the next mapping.
    boolean commaAlreadyInserted = false;
    for(int i = 0; i < mappingList.size(); i++)
    {
      // A comma is written before every mapping but the first, unless the last mapping produced no
      // SQL. A comma left behind by trailing mappings that add nothing is removed after the loop.
      if(i > 0 && !commaAlreadyInserted)
      {
        sql.append(", ");
      }
      
      boolean sqlModified = false;
      
      DbMapping mapping = mappingList.get(i);
      sqlModified = generateSelectColumnListSql(mapping, strTableAlias, database, sql, aliased, distinctColumns, allowDuplicate);
      
      // Set from the outcome of this mapping only, so the skip applies to exactly the next
      // iteration.
      if(!sqlModified)
      {
        commaAlreadyInserted = true;
      }
      else
      {
        commaAlreadyInserted = false;
      }
    }
    
    // The trailing mappings added nothing after a written separator, so drop that separator.
    if(commaAlreadyInserted && sql.length() > 0)
    {
      sql.setLength(sql.length() - 2);
    }
    
    return sql.toString();
  }

  /**
   * This method returns a list of all of the columns/expressions relevant for the given mapping.
   * 
   * Note: the use is fairly limited.  The more general method accepting a List of mappings should be used in most
   * circumstances.
   * 
   * Beware: This code does not check that the column hasn't already been added.
   *
   * @param mapping
   * @param strTableAlias
   * @param database
   *
   * @return A comma delimited list of columns with aliases.
   */
  public static String getSelectColumnListSql(DbMapping mapping, String strTableAlias, BbDatabase database)
  {
    return getSelectColumnListSql(mapping, strTableAlias, database, true);
  }
  
  /**
   * This method returns a list of all of the columns/expressions relevant for the given mapping.
   * 
   * Note: the use is fairly limited.  The more general method accepting a List of mappings should be used in most
   * circumstances.
   * 
   * Beware: This code does not check that the column hasn't already been added.
   *
   * @param mapping
   * @param strTableAlias
   * @param database
   * @param aliased
   *
   * @return A comma delimited list of columns, with aliases if requested.
   */
  public static String getSelectColumnListSql(DbMapping mapping, String strTableAlias, BbDatabase database, boolean aliased)
  {
    StringBuffer sql  = new StringBuffer();
    Set<String>  distinctColumns  = new HashSet<String>();
    // Passes a fresh set and allows duplicates, so every column of the mapping is emitted even if
    // repeated.
    generateSelectColumnListSql(mapping, strTableAlias, database, sql, aliased, distinctColumns, true); 
    
    return sql.toString();
  }
    
  private static boolean generateSelectColumnListSql(DbMapping mapping, 
      String strTableAlias, 
      BbDatabase database, 
      StringBuffer sql,
      boolean aliased,
      Set<String> distinctColumns,
      boolean allowDuplicate)
  {
    boolean sqlModified = false;
    String[] aColumns = mapping.getColumns();
    
    // Aggregate mappings contribute only their first column and first alias, joined by a space;
    // any further columns are ignored.
    if (mapping instanceof AggregateMapping)
    {
      sql.append(aColumns[0]).append(' ').append(((AggregateMapping)mapping).getAliases()[0]);
      sqlModified = true;
    }
    else 
    {
      for (int j = 0; j < aColumns.length; j++)
      {
        // Function mappings emit the function SQL once per column, each aliased with the mapping
        // name rather than the column name.
        if (mapping.getPrefix() == DbMapping.Prefix.FUNCTION)
        {
          if (j > 0)
          {
            sql.append(", ");
          }

          String funcSql = ((DbFunctionMapping)mapping).getSqlText(database);

          sql.append(funcSql).append(" ").append(MappingUtils.buildColumnAlias(strTableAlias, mapping.getName()));
          sqlModified = true;

        }
        else
        {
          String selectColumn = getSelectColumnSql(strTableAlias, aColumns[j], aliased);  
          // add runs first, so the column is recorded as seen even when duplicates are allowed;
          // the set only filters when allowDuplicate is false.
          if(distinctColumns.add(selectColumn) || allowDuplicate)
          {
            // The separator is written only after an earlier column of this mapping was emitted.
            if (sqlModified)
            {
              sql.append(", ");
            }
            
            sql.append(selectColumn);
            sqlModified = true;
          }
        }
      }
    }
    
    return sqlModified;
  }
  
  /**
   * This method generates the select column SQL using the given table alias and column
   * 
   * @param strTableAlias The table alias
   * @param column        The column to select
   * @param aliased       true if the column name with alias should be returned, false otherwise
   * 
   * @return The select column SQL statement
   */
  public static String getSelectColumnSql(String strTableAlias, String column, boolean aliased)
  {
    // With aliased false the column alias is null, so only the qualified name "alias.column" is
    // produced.
    String columnAlias = aliased ? MappingUtils.buildColumnAlias(strTableAlias, column) : null; 
    return getSelectColumnSql(strTableAlias, column, columnAlias);
  }

  /**
   * Prefixes the column with the table alias; the column alias is appended only when a table alias
   * is given and columnAlias is not null.
   *
   * @param strTableAlias
   * @param column
   * @param columnAlias
   * @return The select column SQL statement
   */
  private static String getSelectColumnSql(String strTableAlias, String column, String columnAlias)
  {
    String ret = null;
    // A column alias is appended only when there is a table alias; without one the raw column is
    // returned, e.g. "pk1".
    if (strTableAlias != null && strTableAlias.length() > 0)
    {
      ret = strTableAlias + "." + column;
      if (columnAlias != null)
      {
        ret = ret + " " + columnAlias;
      }
    }
    else
    {
      ret = column;
    }

    return ret;
  }
  
  /**
   * This method builds the list of select column sql for a list of mappings and table alias
   * 
   * @param mappingList   The mapping list to use
   * @param strTableAlias The table alias to use
   * 
   * @return The select column sql
   */
  public static String getSelectColumnListSql(List<DbMapping> mappingList, String strTableAlias)
  {
    // Passes a null database; function mappings then receive null from getSqlText's argument.
    return getSelectColumnListSql(mappingList, strTableAlias, null);
  }
}
