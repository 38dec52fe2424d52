package blackboard.db.schema;

/**
 * Contains the definitions for the "def_table_orig_version" column in a table.
 * 
 */
public class DefaultTableVersionColumn extends ColumnDefinition
{

  /** The name of the column. */
  public static final String COLUMN_VERSION = "def_table_orig_version";

  /**
   * The data type for the default table column.
   */
  private static final String DATA_TYPE = "varchar(10)";

  public DefaultTableVersionColumn(String tableName)
  {
    // Nullable with no default, identity or sequence, so existing rows simply hold null.
    super(tableName, COLUMN_VERSION, DATA_TYPE, null, true, null, false, null);
  }
}
