package blackboard.persist.impl.mapping;

/**
 * An abstract class container a Db mapping that is associated with just one column
 */
public abstract class DbOneColumnMapping extends AbstractDbMapping
{
  /**
   * The name of the column
   */
  private String _strColumnName = null;

  /**
   * Constructs a single column mapping with the given name, column name, insert use, update use and primary
   * key flag.
   *
   * @param strName the mapping name
   * @param strColumnName the column name
   * @param eInsertUse the insertUse for the mapping
   * @param eUpdateUse the UpdateUse for the mapping
   * @param bPrimaryKey whether this column is a primary key
   */
  public DbOneColumnMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    // The single column name is held here, and the parent keeps only the name, uses and primary
    // key flag.
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    _strColumnName = strColumnName;
  }

  /**
   * Returns the column name as it was supplied
   *
   * @return column name
   */
  protected String getColumnName()
  {
    return _strColumnName;
  }

  /**
   * Sets the column name
   *
   * @param value the column name
   */
  public void setColumnName(String value)
  {
    _strColumnName = value;
  }

  /**
   * Builds the column name using the column name and a table alias
   *
   * @param strTableAlias the table alias (may be null, empty, etc.)
   * @return the fully qualified column name with table alias, e.g. tableAlias.columnName
   */
  protected String getFullColumnName(String strTableAlias)
  {
    // Any alias handling, including a null or empty alias, is left to buildColumnName.
    return buildColumnName(strTableAlias, _strColumnName);
  }

  /**
   * @see DbMapping#getColumns()
   */
  public String[] getColumns()
  {
    // Returns a new array on each call, so a caller may change it without affecting this mapping.
    String[] aColumns = { getColumnName() };
    return aColumns;
  }

}
