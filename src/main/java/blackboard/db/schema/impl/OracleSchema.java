/*
 * Reads the live structure of Oracle tables from the current user's data dictionary views into
 * TableDefinition objects, and writes Oracle DDL and PL/SQL that moves the schema toward desired
 * definitions. getTableDefinitionByName is the read entry point: it loads columns first and, only
 * when the table has columns, fills in constraints, indexes and sequences, then caches the result
 * by lower-case name. Two schema-wide maps, index expressions and sequence cache sizes, load
 * lazily, are shared by every table read, and reset only on a forced refresh. Generic types and
 * defaults pass through getImplDataType and getImplDefaultValue before DDL is written, and SYSDATE
 * is read back as the generic NOW.
 */
package blackboard.db.schema.impl;

import blackboard.db.DbUtil;
import blackboard.db.logging.DbSchemaLogger;
import blackboard.db.schema.CheckValueConstraint;
import blackboard.db.schema.ColumnDefinition;
import blackboard.db.schema.ColumnReference;
import blackboard.db.schema.Constraint;
import blackboard.db.schema.DatabaseType;
import blackboard.db.schema.ForeignKeyConstraint;
import blackboard.db.schema.IndexDefinition;
import blackboard.db.schema.PrimaryKeyConstraint;
import blackboard.db.schema.SequenceDefinition;
import blackboard.db.schema.TableDefinition;
import blackboard.db.schema.UniqueConstraint;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/**
 * Relies on the inherited getConnection, executeSQL, executeUpdate, _log and the two-argument
 * comment loaders for all database access and logging.
 */
public class OracleSchema extends AbstractDbSchema
{
  private static final String JDBC_DRIVER_NAME = "oracle.jdbc.OracleDriver";
  /**
   * Matches a check-constraint search condition that ends in an IN (...) list, case-insensitively;
   * group 1 is the text inside the last pair of parentheses. For example, "status IN ('A','B')"
   * gives "'A','B'". Because matches() anchors the whole string, the condition must end with ")".
   */
  private static final Pattern VALID_SEARCH_CONDITION = Pattern.compile(".*\\s*IN\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE);
  /**
   * Appended to the schema name to form the index tablespace name, so schema "bb" gives "bb_INDX".
   */
  private static final String INDX_TABLESPACE_SUFFIX = "_INDX";

  /**
   * Host, port and SID are set only by the connection-parameter constructors and stay null when
   * the instance is built from a DataSource.
   */
  private String _dbHostName;
  private String _dbPort;
  private String _dbSID;
  /**
   * The schema name; it builds the index tablespace name in createIndex and is returned by
   * getSchemaName.
   */
  private final String _dbName;
  
  /**
   * Cache of read table definitions keyed by lower-case table name; a forced refresh replaces an
   * entry and clearTableDefinitionByName removes one.
   */
  private final Map<String, TableDefinition> _tableDefsByName = new HashMap<String, TableDefinition>();
  
  /**
   * Lazily loaded map from "indexname:position" (index name in lower case) to the expression text
   * of a function-based index column; null means it is not loaded yet.
   */
  private Map<String, String> _columnExpressions;
  /**
   * Lazily loaded map from sequence name, exactly as USER_SEQUENCES stores it, to its cache size
   * as a string; null means it is not loaded yet.
   */
  private Map<String, String> _sequenceCacheSizes;
  
  @Deprecated
  public OracleSchema(String dbHostName, String dbPort, String dbSID, String dbUserName, String dbPassword)
  throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // The user name doubles as the database key in this form.
    this(dbHostName, dbPort, dbSID, dbUserName, dbPassword, dbUserName);
  }

  public OracleSchema(String dbHostName, String dbPort, String dbSID, String dbUserName, String dbPassword, String dbKey)
  throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // The data source is built by static helpers because the super call must come before any field
    // is set.
    super(DatabaseType.Oracle,
          createDataSource(getJdbcUrl(dbHostName, dbPort, dbSID), dbUserName, dbPassword),
          dbKey);
    _dbHostName = dbHostName;
    _dbPort = dbPort;
    _dbSID = dbSID;
    // In Oracle a user and its schema share a name, so the login user name serves as the schema
    // name.
    _dbName = dbUserName;
  }

  public OracleSchema(DataSource dataSource, String dbName, String dbKey)
  {
    super(DatabaseType.Oracle, dataSource, dbKey);
    // Host, port and SID stay null here, so getJdbcUrl, getHostName and getInstanceName have
    // nothing to report for this instance.
    _dbName = dbName;
  }

  /**
   * Creates and returns a DataSource that uses the
   * <code>oracle.jdbc.OracleDriver</code> to return connections to the
   * database with the given <code>url</code>.
   *
   * @throws InstantiationException if the driver could not be instantiated
   * @throws IllegalAccessException if the constructor for the driver cannot be
   *                                accessed
   * @throws ClassNotFoundException if the driver cannot be found
   */
  private static DataSource createDataSource(String url, String username, String password)
      throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    Properties props = new Properties();
    props.setProperty("user", username);
    props.setProperty("password", password);
    // Logging in as sys requires the SYSDBA role, which the Oracle thin driver takes from the
    // internal_logon property.
    if (username.equalsIgnoreCase("sys"))
    {
      props.setProperty("internal_logon", "sysdba");
    }
    return new DirectDataSource(JDBC_DRIVER_NAME, url, props);
  }

  @Override
  public List<String> getEntityNamesByType(String entityType)
      throws SQLException
  {
    // Entity types are passed straight through as user_objects.object_type values, for example
    // "VIEW" or "PROCEDURE", and must match them exactly.
    return getObjectNamesByType(entityType);
  }

  public String getJdbcUrl()
  {
    return getJdbcUrl(_dbHostName, _dbPort, _dbSID);
  }

  protected static String getJdbcUrl(final String dbHostName, final String port,
                                     final String sid)
  {
    // For example, host "db1", port "1521" and SID "ORCL" give "jdbc:oracle:thin:@db1:1521:ORCL".
    return "jdbc:oracle:thin:@" + dbHostName + ":" + port + ":" + sid;
  }

  /**
   * Returns null when no cache size is set, and alterSequenceDefinition then runs nothing. The
   * PL/SQL block counts the sequence first and alters it only if it exists, so a missing sequence
   * is a no-op rather than an error. The name is inserted as given and compared with
   * LOWER(sequence_name), so it matches only when supplied in lower case.
   */
  public static final String getAlterSequenceSql(SequenceDefinition sequence)
  {
    if (StringUtil.isEmpty(sequence.getSequenceCache()))
    {
      return null;
    }
    
    StringBuilder sql = new StringBuilder();
    
    //Build our plsql block
    sql.append("DECLARE");
    sql.append("   v_count NUMBER; ");
    sql.append("   BEGIN ");
    sql.append("      SELECT COUNT(*) INTO v_count FROM user_sequences ");
    sql.append("        WHERE LOWER(sequence_name) = '").append(sequence.getSequenceName()).append("'; ");
    sql.append("      IF (v_count > 0) THEN ");
    // DDL cannot run as a static statement inside PL/SQL, so the ALTER is issued through EXECUTE
    // IMMEDIATE.
    sql.append("         EXECUTE IMMEDIATE 'alter sequence ").append(sequence.getSequenceName());
    sql.append(" cache " + sequence.getSequenceCache());
    sql.append("'; ");
    sql.append("      END IF; ");
    sql.append("   END; ");

    return sql.toString();
  }

  /**
   * Returns null for an empty name. The generated block creates the sequence only when
   * user_sequences has no match, so running it again on an existing sequence does nothing. For
   * example, name "users_seq" with cache "20" runs "create sequence users_seq cache 20" only if
   * that sequence is absent.
   */
  public static final String getCreateSequenceSql(SequenceDefinition sequence)
  {
    if (StringUtil.isEmpty(sequence.getSequenceName()))
    {
      return null;
    }
    
    StringBuilder sql = new StringBuilder();
    
    //Build our plsql block
    sql.append("DECLARE");
    sql.append("   v_count NUMBER; ");
    sql.append("   BEGIN ");
    sql.append("      SELECT COUNT(*) INTO v_count FROM user_sequences ");
    sql.append("        WHERE LOWER(sequence_name) = '").append(sequence.getSequenceName()).append("'; ");
    sql.append("      IF (v_count = 0) THEN ");
    sql.append("         EXECUTE IMMEDIATE 'create sequence ").append(sequence.getSequenceName());
    if (null != sequence.getSequenceCache())
    {
      sql.append(" cache " + sequence.getSequenceCache());
    }
    sql.append("'; ");
    sql.append("      END IF; ");
    sql.append("   END; ");

    return sql.toString();
  }

  protected String getPostOnDeleteSQL(ForeignKeyConstraint fkConst)
  {
    // A no-validate foreign key gets ENABLE NOVALIDATE after its on-delete clause, so Oracle
    // enforces it for new rows without checking rows already stored.
    if (fkConst.isNoValidate())
    {
      return "ENABLE NOVALIDATE";
    }
    return "";
  }

  protected String getPostAlterTableSQL(ForeignKeyConstraint fkConst)
  {
    // Oracle needs nothing after ALTER TABLE for a foreign key.
    return "";
  }

  public boolean databaseExists(String dbName) throws SQLException
  {
    // Existence is checked as a database user of that name, read from dba_users, which needs
    // access to the DBA views. Both sides are lower-cased, and single quotes in the name are
    // doubled so that it stays one literal.
    String sql = "SELECT username FROM dba_users WHERE lower(username) = '" + dbName.toLowerCase().replace("'", "''") + "'";
    return (executeSQL(sql));
  }
  
  /**
   * Returns the lower-case names of the current user's objects of one type, sorted. Because
   * lower() is applied in the query, recycle-bin names that begin with "BIN$" arrive as "bin$" and
   * are skipped.
   */
  private List<String> getObjectNamesByType(String type) throws SQLException
  {
    List<String> results = new ArrayList<String>();
    String sql = "SELECT lower(object_name) FROM user_objects WHERE object_type = ? ORDER BY lower(object_name)";

    PreparedStatement stmt = null;
    ResultSet rst = null;

    try
    {
      // Only the statement and result set are closed here; the connection stays with the inherited
      // getConnection.
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, type);
      rst = stmt.executeQuery();

      while (rst.next())
      {
        String str = rst.getString(1);
        
        if (str.startsWith("bin$"))
        {
          // this is a "deleted" item stored in the recycle bin.
          continue;
        }

        results.add(rst.getString(1));
      }
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    return results;
  }

  /**
   * Views are rebuilt by getViewSqlByName. Functions, procedures and triggers are rebuilt by
   * putting "CREATE OR REPLACE " in front of their user_source lines, concatenated in line order.
   * Each stored line keeps its own line break and starts from the object keyword, so the
   * concatenation is runnable source. The name is matched case-insensitively, and any other type
   * throws an unchecked exception.
   */
  public String getCreationScriptByName(String entityType, String name) throws SQLException
  {
    if ("VIEW".equals(entityType)) {
      return getViewSqlByName(name);
    }
    if ("FUNCTION".equals(entityType) || "PROCEDURE".equals(entityType) || "TRIGGER".equals(entityType)) { 
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT text FROM user_source WHERE (LOWER(name) = ?) ORDER BY line");

      PreparedStatement stmt = null;
      ResultSet rst = null;

      StringBuilder sb = new StringBuilder();
      sb.append("CREATE OR REPLACE ");
      
      try
      {
        stmt = getConnection().prepareStatement(sql.toString());
        stmt.setString(1, name.toLowerCase());
        rst = stmt.executeQuery();

        while (rst.next())
        {
          sb.append(rst.getString(1));
        }
      }
      finally
      {
        DbUtil.close(rst);
        DbUtil.close(stmt);
      }

      return sb.toString();
    }
    else {
      throw new RuntimeException("Cannot get source for entities of type: " + entityType);
    }
  }

  public String getNullTriggerSql(ForeignKeyConstraint fkConst)
  {
    // Oracle supports ON DELETE SET NULL natively, so the clause is returned here in place of a
    // trigger, and the set-null trigger methods below do nothing.
    return " on delete set null";
  }
  
  @Override
  public void dropSetNullTrigger(Constraint constraint)
  {
  }

  @Override
  public String getNoCheckSQL()
  {
    // No clause is emitted for the no-check case on Oracle.
    return "";
  }
  
  @Override
  public String getNoValidateSQL()
  {
    // The spaces on both sides let the keyword be spliced between other DDL tokens.
    return " novalidate ";
  }
  
  @Override
  public void performCreateSetNullTriggerPostSQL(ForeignKeyConstraint fkConst) throws SQLException
  {
  }
  
  
  /**
   * Builds a CREATE OR REPLACE VIEW statement: a column list read from user_tab_cols, one name per
   * line with commas between them, then AS and the stored query text from user_views. For example,
   * a view v with columns a and b gives "CREATE OR REPLACE VIEW v ( a," then "b", ")", "AS" and
   * the query. For an unknown view, both the column list and the body come out empty.
   */
  public String getViewSqlByName(String name) throws SQLException
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    // This reuses the table column reader, which works because user_tab_cols lists view columns as
    // well.
    List<ColumnDefinition> colDefs = getColumnDefinitionsByTableName(name);

    pw.print("CREATE OR REPLACE VIEW " + name + " ( ");
    for (int i = 0; i < colDefs.size(); i++)
    {
      ColumnDefinition cd = colDefs.get(i);
      pw.print(cd.getColumnName());
      if (i < colDefs.size() - 1)
      {
        pw.print(",");
      }
      pw.println();
    }
    pw.println(")");
    pw.println("AS");

    String sql = "SELECT text FROM user_views WHERE (LOWER(view_name) = ?) ";

    PreparedStatement stmt = null;
    ResultSet rst = null;

    try
    {
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, name.toLowerCase());
      rst = stmt.executeQuery();

      while (rst.next())
      {
        pw.print(rst.getString(1));
      }
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    pw.flush();
    return sw.toString();
  }

  /**
   * Maps each dictionary column row to a ColumnDefinition that uses generic type and default
   * forms, in column_id order; the list is empty when no table or view of that name exists. The
   * name is upper-cased for the query because Oracle stores unquoted identifiers in upper case,
   * while the table and column names in the result are lower case.
   */
  private List<ColumnDefinition> getColumnDefinitionsByTableName(String tableName)
      throws SQLException
  {
    tableName = tableName.toLowerCase();
    
    List<ColumnDefinition> colDefsList = new ArrayList<ColumnDefinition>();

    StringBuilder sql = new StringBuilder();
    sql.append("select column_name,data_type,data_length, char_length, ")
       .append(" data_precision, data_scale, data_default, nullable ")
       .append(" from user_tab_cols where table_name = ? order by table_name, column_id ");

    PreparedStatement stmt = null;
    ResultSet rst = null;

    try
    {
      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableName.toUpperCase());
      rst = stmt.executeQuery();

      while (rst.next())
      {

        String columnName = rst.getString("column_name").toLowerCase();
        String strDataType = rst.getString("data_type");
        // getInt yields 0 for SQL NULL, so each wasNull check reports on the getInt call just
        // before it.
        Integer length = rst.getInt("data_length");
        Integer charLength = rst.getInt("char_length");
        if (rst.wasNull())
          length = null;

        Integer precision = rst.getInt("data_precision");
        if (rst.wasNull())
          precision = null;

        Integer decimalDigits = rst.getInt("data_scale");
        if (rst.wasNull())
          decimalDigits = null;

        String defaultValue = rst.getString("data_default");

        if (defaultValue != null)
        {
          // The stored default text is trimmed first, so surrounding whitespace doesn't stop the
          // exact matches below.
          defaultValue = defaultValue.trim();

          if (defaultValue.equals("SYSDATE"))
          {
            // SYSDATE is turned back into the generic NOW, the inverse of getImplDefaultValue, so
            // read defaults compare equal to desired ones in alterColumn.
            defaultValue = "NOW";
          }

          // An explicit 'NULL' default is treated as no default.
          if (defaultValue.equalsIgnoreCase("NULL"))
            defaultValue = null;
        }

        // Only 'N' marks a NOT NULL column; any other value, including null, counts as nullable.
        boolean isNullable = !"N".equalsIgnoreCase(rst.getString("nullable"));
        String dataType = strDataType.toLowerCase();

        // Character types carry their character length, so a varchar2 column of 100 characters
        // becomes "varchar2(100)".
        if (dataType.equalsIgnoreCase("varchar2") || dataType.equalsIgnoreCase("varchar")
            || dataType.equalsIgnoreCase("char") || dataType.equalsIgnoreCase("nvarchar2")
            || dataType.equalsIgnoreCase("nvarchar") || dataType.equalsIgnoreCase("nchar"))
        {
          // for varchars we use character length, not byte length (which is double for some char
          // sets).
          if (charLength != null)
            dataType = dataType + "(" + charLength + ")";
        }
        else if (strDataType.equalsIgnoreCase("number"))
        {
          length = precision;
          // Oracle stores INTEGER as NUMBER with no precision and scale 0, so that case becomes
          // "integer". Precision 10 and scale 2 give "number(10,2)", precision 38 with no scale
          // gives "number(38)", and a NUMBER with neither stays "number".
          if (length == null && decimalDigits != null && decimalDigits == 0)
            dataType = "integer";
          else if (precision != null)
          {
            dataType = dataType + "(" + precision;
            if (decimalDigits != null)
            {
              dataType = dataType + "," + decimalDigits;
            }
            dataType = dataType + ")";
          }
        }

        // Whether a column is an identity is derived from its name, table and nullability, not
        // read from the database.
        boolean isIdentity = ColumnDefinition.isIdentity(columnName, tableName, isNullable);
        ColumnDefinition cd = new ColumnDefinition(tableName, columnName, null, dataType,
            isNullable, defaultValue, isIdentity, null);
        colDefsList.add(cd);
      }
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    return colDefsList;
  }

  /**
   * Reads one row per constraint column, groups the rows by constraint name into Constraint
   * objects, then clears the table's primary, foreign and unique constraints and lets each read
   * constraint attach itself. Ordering by constraint name and column position keeps composite key
   * columns in their declared order.
   */
  protected void fillInConstraints(TableDefinition tableDef)
  throws SQLException
  {
    Map<String, Constraint> constraintsByName = new HashMap<String, Constraint>();
    ResultSet rst = null;
    PreparedStatement stmt = null;

    try
    {
      StringBuilder sql = new StringBuilder();
      
      sql.append("select uc.constraint_type, uc.constraint_name, ucc.column_name, uc.generated, ");
      sql.append("uc.r_constraint_name, uc.search_condition, uc.delete_rule ");
      sql.append("from USER_CONSTRAINTS uc ");
      sql.append("inner join user_cons_columns ucc on uc.constraint_name = ucc.constraint_name ");
      sql.append("  and ucc.TABLE_NAME = uc.TABLE_NAME");
      // Check constraints are kept only when named by the user; system-named checks, such as those
      // Oracle creates for NOT NULL columns, are left out because nullability is already read with
      // the columns.
      sql.append("  and (uc.GENERATED = 'USER NAME' or uc.constraint_type != 'C') ");
      sql.append("where uc.TABLE_NAME = ? ");
      sql.append("order by uc.constraint_name, ucc.position ");
      
      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toUpperCase());
      rst = stmt.executeQuery();

      while (rst.next())
      {
        String constraintType = rst.getString("constraint_type");
        String constraintName = rst.getString("constraint_name").toLowerCase();
        String columnName = rst.getString("column_name").toLowerCase();
        // The generated column holds 'USER NAME' for constraints named in DDL; any other value
        // counts as a generated name.
        boolean isNameGenerated = !"USER NAME".equals(rst.getString("generated"));

        // The first row of a constraint creates it; later rows only add their column.
        Constraint constraint = constraintsByName.get(constraintName);

        if (constraint == null)
        {
          // A check whose condition doesn't match the IN-list pattern leaves constraint null, so
          // its rows are skipped below and it never reaches the table definition.
          if (constraintType.equals("C"))
          {
            String searchCondition = rst.getString("search_condition");
            Matcher m = VALID_SEARCH_CONDITION.matcher(searchCondition.trim());

            if (m.matches())
            {
              // The type of this constraint is checkvalue, so we'll build up the accepted values
              // from the IN list of its search condition.
              CheckValueConstraint cvConstraint = new CheckValueConstraint(constraintName,
                  tableDef.getTableName(), null, isNameGenerated);
              constraint = cvConstraint;

              List<CheckValueConstraint.AcceptedValue> acceptedValues =
                  new ArrayList<CheckValueConstraint.AcceptedValue>();
              String comSepList = m.group(1);
              // For example, "'A', 'B'" splits into "'A'" and " 'B'", and trimming and dropping
              // the first and last characters gives A and B.
              String[] values = comSepList.split(",");

              for (String value : values)
              {
                String tmp = value.trim();
                // 0 starting index, remove 1st and last character and the spaces on the ends
                CheckValueConstraint.AcceptedValue acceptedValue =
                    new CheckValueConstraint.AcceptedValue(tmp.substring(1, tmp.length() - 1));
                acceptedValues.add(acceptedValue);
              }

              cvConstraint.setAcceptedValues(acceptedValues);
            }
          }
          else if (constraintType.equals("P"))
          {
            constraint =
                new PrimaryKeyConstraint(constraintName, tableDef.getTableName(), null,
                    isNameGenerated);
            // The primary key is looked up as an index of the same name. An index type containing
            // "/REV", such as "NORMAL/REV", marks a reverse-key index, and a missing index gives
            // null and therefore false.
            String indexType = getIndexType(constraintName);
            boolean isReverse = (indexType != null && indexType.toLowerCase().contains("/rev"));
            ((PrimaryKeyConstraint) constraint).setUseReverseIndex(isReverse);
          }
          else if (constraintType.equals("R"))
          {
            // This is a Foreign Key constraint. We need to grab the name of the table for the
            // referenced primary key index.
            String deleteRule = rst.getString("delete_rule");
            ForeignKeyConstraint.OnDelete onDelete;
            if ("cascade".equalsIgnoreCase(deleteRule))
            {
              onDelete = ForeignKeyConstraint.OnDelete.Cascade;
            }
            else if ("set null".equalsIgnoreCase(deleteRule))
            {
              onDelete = ForeignKeyConstraint.OnDelete.SetNull;
            }
            else
            {
              onDelete = ForeignKeyConstraint.OnDelete.None;
            }
            ForeignKeyConstraint fkConstraint = new ForeignKeyConstraint(constraintName,
                tableDef.getTableName(), null, isNameGenerated, onDelete);
            String refConstraintName = rst.getString("r_constraint_name");
            // r_constraint_name names the referenced primary or unique constraint, and a second
            // query resolves it to that constraint's table in lower case. The referenced columns
            // are not recorded.
            fkConstraint.setReferencedTableName(getReferencedTableName(refConstraintName));

            constraint = fkConstraint;
          }
          else if (constraintType.equals("U"))
          {
            constraint =
                new UniqueConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated);
          }
          else
          {
            // Any constraint type other than C, P, R or U, such as a view's read-only constraint,
            // aborts the read with an unchecked exception.
            throw new RuntimeException("Unrecognized constraint type: " + constraintType);
          }
        }

        if (constraint != null)
        {
          // Columns are appended in ucc.position order because of the query's ORDER BY.
          constraint.getColumnReferences().add(new ColumnReference(columnName));
          constraintsByName.put(constraint.getConstraintName(), constraint);
        }
      }
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    // The three slots are reset first, so the definition holds only the constraints just read.
    tableDef.setPrimaryKeyConstraint(null);
    tableDef.setForeignKeyConstraints(new ArrayList<ForeignKeyConstraint>());
    tableDef.setUniqueConstraints(new ArrayList<UniqueConstraint>());

    // For each Constraint in this collection, we tell it to 'attach' itself to the definition of
    // the table, based on its type.
    Iterator<Constraint> constraintsItr = constraintsByName.values().iterator();

    // HashMap iteration order is unspecified, so the order in which constraints attach, and so any
    // list order they build, isn't stable between runs.
    while (constraintsItr.hasNext())
    {
      Constraint cnst = constraintsItr.next();
      cnst.attachToTableDefinition(tableDef);
    }
  }

  /**
   * Returns the index_type of the named index, or null when no such index exists; the name is
   * upper-cased to match the dictionary.
   */
  private String getIndexType(String indexName)
  throws SQLException
  {
    String sql = "select index_type from user_indexes where index_name = ?";
    PreparedStatement stmt = null;
    ResultSet rst = null;
    try
    {
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, indexName.toUpperCase());
      rst = stmt.executeQuery();
      if (!rst.next())
      {
        return null;
      }
      return rst.getString("index_type");
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }
  }

  /**
   * Returns the lower-case table name owning the given constraint, or null when it isn't found.
   * The name is bound as given, so it must already be in dictionary case, as the raw
   * r_constraint_name value is.
   */
  private String getReferencedTableName(String refConstraintName)
  throws SQLException
  {
    ResultSet rst = null;
    PreparedStatement stmt = null;
    try
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select table_name ");
      sql.append("from user_constraints ");
      sql.append("where constraint_name = ?");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, refConstraintName);
      rst = stmt.executeQuery();
      if (!rst.next())
      {
        return null;
      }
      String tableName = rst.getString(1);
      if (null != tableName)
      {
        tableName = tableName.toLowerCase();
      }
      return tableName;
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }
  }

  /**
   * Reads the plain, reverse-key and function-based normal indexes of one table, groups their
   * column rows by index name in column order, and sets them on the table definition. Bitmap and
   * other index types are not read.
   */
  protected void fillInIndexes(TableDefinition tableDef)
  throws SQLException
  {
    Map<String, IndexDefinition> indexesByName = new HashMap<String, IndexDefinition>();
    List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
    ResultSet rst = null;
    PreparedStatement stmt = null;
    try
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select ui.index_name, ui.index_type, ui.uniqueness, uic.column_name, ui.generated, uic.column_position ");
      sql.append("from user_ind_columns uic, user_indexes ui ");
      // The left join and "uc.constraint_name is null" drop any index that shares its name with a
      // unique or primary constraint of the table, since those are read as constraints in
      // fillInConstraints. Both placeholders are bound to the same upper-case table name.
      sql.append("left outer join user_constraints uc ");
      sql.append("on ui.index_name = uc.constraint_name and uc.table_name = ? and (uc.constraint_type = 'U' or uc.constraint_type = 'P') ");
      sql.append("where ui.index_name = uic.index_name ");
      sql.append("and ui.table_name = uic.table_name ");
      sql.append("and (ui.index_type = 'NORMAL' or ui.index_type = 'NORMAL/REV' or ui.index_type = 'FUNCTION-BASED NORMAL') ");
      sql.append("and uc.constraint_name is null ");
      sql.append("and ui.table_name = ? ");
      sql.append("order by ui.index_name, uic.column_position ");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toUpperCase());
      stmt.setString(2, tableDef.getTableName().toUpperCase());
      
      rst = stmt.executeQuery();

      while (rst.next())
      {
        String indexName = rst.getString("index_name").toLowerCase();
        String uniqueness = rst.getString("uniqueness");
        String columnName = rst.getString("column_name").toLowerCase();
        String indexType = rst.getString("index_type");
        boolean isReverse = (indexType != null && indexType.toLowerCase().contains("/rev"));
        // A generated value of 'Y' marks a system-named index.
        boolean isNameGenerated = "Y".equals(rst.getString("generated"));
        IndexDefinition index = indexesByName.get(indexName);

        if (index == null)
        {
          index =
              new IndexDefinition(indexName, tableDef.getTableName(), null, null, "UNIQUE"
                      .equalsIgnoreCase(uniqueness), isNameGenerated, false, isReverse);
          indexesByName.put(indexName, index);
          // The list keeps first-seen order, which is alphabetical by index name, while the map
          // only finds an index already started.
          indexes.add(index);
        }

        // The lookup is by index name and column position, so each column row of a function-based
        // index resolves through its own stored expression.
        String columnExpression = getColumnExpressions().get(indexName + ":" + rst.getInt("column_position"));
        
        if (null == columnExpression)
        {
          index.getColumnReferences().add(new ColumnReference(columnName));
        }
        else
        {
          // This is a function-based index, whose column is really an expression including
          // the "raw" column name surrounded by "\"". We strip out the "raw" column name.
          String[] split = columnExpression.split("\"");
          // For example, the expression LOWER("EMAIL") splits on double quotes into "LOWER(",
          // "EMAIL" and ")", so element 1 gives the column "email". The expression must contain a
          // double-quoted column name, or split[1] doesn't exist and the call throws.
          index.getColumnReferences().add(new ColumnReference(split[1].toLowerCase()));        
        }
      }
      tableDef.setIndexDefinitions(indexes);
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }
  }

  /**
   * Loads the expressions of every function-based index in the schema in one query, not per table,
   * and reuses them for every later table read until a forced refresh clears them. Index names are
   * lower-cased to match the keys built in fillInIndexes, for example "idx_users_email:1".
   */
  private Map<String, String> getColumnExpressions() throws SQLException
  {
    if (null == _columnExpressions)
    {
      _columnExpressions = new HashMap<String, String>();
      ResultSet rst = null;
      PreparedStatement stmt = null;
      try
      {
        StringBuilder sql = new StringBuilder();
        sql.append("select index_name, column_expression, column_position ");
        sql.append("from user_ind_expressions ");
        
        stmt = getConnection().prepareStatement(sql.toString());
        
        rst = stmt.executeQuery();
  
        while (rst.next())
        {
          String indexName = rst.getString(1).toLowerCase();
          String columnExpression = rst.getString(2);
          
          // There is one entry per index name and column position.
          _columnExpressions.put(indexName + ":" + rst.getInt(3), columnExpression);
        }
      }
      finally
      {
        DbUtil.close(rst);
        DbUtil.close(stmt);
      }
    }
    
    return _columnExpressions;
  }

  /**
   * For each column, asks SequenceDefinition for the sequence name that belongs to the table and
   * identity flag; null means the column has none. The name is upper-cased to match the keys taken
   * as-is from USER_SEQUENCES. A sequence is attached only when it exists in the schema, carrying
   * its current cache size.
   */
  private void fillInSequences(TableDefinition tableDef) throws SQLException
  {
    Map<String, String> sequenceCacheSizes = getSequenceCacheSizes();
    String tableName = tableDef.getTableName();
    
    for (ColumnDefinition columnDef : tableDef.getColumnDefinitions())
    {
      String sequenceName = SequenceDefinition.getSequenceNameFor(null,
                                                                  tableName,
                                                                  columnDef.isIdentity());
      
      if (null == sequenceName)
      {
        continue;
      }
      
      String sequenceCache = sequenceCacheSizes.get(sequenceName.toUpperCase());
      
      if (null == sequenceCache)
      {
        continue;
      }
      
      SequenceDefinition sequence = new SequenceDefinition(sequenceName, sequenceCache);
      
      columnDef.setSequence(sequence);
    }
  }
  
  /**
   * Loads every sequence of the current user in one query on first use and reuses the map until a
   * forced refresh. Cache sizes are kept as strings, such as "20".
   */
  private Map<String, String> getSequenceCacheSizes() throws SQLException
  {
    if (null == _sequenceCacheSizes)
    {
      _sequenceCacheSizes = new HashMap<String, String>();
      PreparedStatement stmt = null;
      ResultSet rst = null;
      
      try
      {
        // USER_SEQUENCES holds only this schema's sequences, like the other dictionary views read
        // here, so the map keyed by name has one entry per sequence.
        String sql = "select SEQUENCE_NAME, CACHE_SIZE from USER_SEQUENCES";
        stmt = getConnection().prepareStatement(sql);
        rst = stmt.executeQuery();
        
        while (rst.next())
        {
          String sequenceName = rst.getString(1);
          String cacheSize = rst.getString(2);
          _sequenceCacheSizes.put(sequenceName, cacheSize);
        }
      }
      finally
      {
        DbUtil.close(rst);
        DbUtil.close(stmt);
      }
    }
    
    return _sequenceCacheSizes;
  }

  /**
   * Returns the cached definition unless forceRefresh is set. A forced refresh also clears the
   * schema-wide expression and sequence maps, so they are reloaded from the dictionary. A table
   * with no columns is cached as an empty definition, and no constraint, index or sequence queries
   * run for it.
   */
  public TableDefinition getTableDefinitionByName(String tableName, boolean forceRefresh)
      throws SQLException
  {
    tableName = tableName.toLowerCase();

    if (forceRefresh)
    {
      clearCaches();
    }

    TableDefinition td = _tableDefsByName.get(tableName);

    if (td == null || forceRefresh)
    {
      td = new TableDefinition(tableName);

      List<ColumnDefinition> colDefsList = getColumnDefinitionsByTableName(tableName);
      // Columns are set before the fill steps because fillInSequences iterates the table's column
      // definitions.
      td.setColumnDefinitions(colDefsList);

      if (colDefsList.size() != 0) // empty if the table doesn't exist.
      {
        fillInConstraints(td);
        fillInIndexes(td);
        fillInSequences(td);
      }

      _tableDefsByName.put(tableName, td);
    }

    return (td);
  }

  private void clearCaches() {
    _columnExpressions = null;
    _sequenceCacheSizes = null;
  }

  /**
   * Builds and runs a CREATE INDEX statement in the schema's index tablespace, which must exist.
   * For example, a unique, case-insensitive, reverse index idx_e on users(email) in schema bb
   * gives "create unique index idx_e on users (lower(email)) reverse tablespace bb_INDX". When the
   * index is case-insensitive, every column is wrapped in lower().
   */
  public void createIndex(IndexDefinition desiredIndexDef) throws SQLException
  {
    StringBuilder sql = new StringBuilder();

    sql.append("create ");
    if (desiredIndexDef.isUnique())
    {
      sql.append("unique ");
    }

    sql.append("index ");
    sql.append(desiredIndexDef.getIndexName());
    sql.append(" on ");
    sql.append(desiredIndexDef.getTableName());
    sql.append(" (");

    Iterator<ColumnReference> itr = desiredIndexDef.getColumnReferences().iterator();
    while (itr.hasNext())
    {
      if (desiredIndexDef.isCaseInsensitive())
      {
        // Each branch calls next() once, so each pass of the loop takes exactly one column.
        sql.append("lower(").append(itr.next().getName()).append(")");
      }
      else
      {
        sql.append(itr.next().getName());
      }
      if (itr.hasNext())
        sql.append(", ");
    }
    sql.append(")");
    if (desiredIndexDef.isReverse()) {
      sql.append(" reverse");
    }
    sql.append(" tablespace "+getIndexName(_dbName));

    executeSQL(sql.toString());
  }

  private String getIndexName(String dbName) {
    return dbName + INDX_TABLESPACE_SUFFIX;
  }

  /**
   * Builds one CREATE TABLE statement from the desired columns, each written as name, Oracle type,
   * optional DEFAULT, NULL or NOT NULL, and an optional inline IN-list check. For example, a
   * non-null status column of varchar(1) limited to A and B gives "status varchar2(1)  NOT NULL
   * CHECK (status IN ('A','B') )". Primary, foreign and unique constraints and indexes are not
   * part of this statement.
   */
  public void createTable(TableDefinition desiredTableDef) throws SQLException
  {
    List<ColumnDefinition> desiredColumns = desiredTableDef.getColumnDefinitions();
    StringBuilder sql = new StringBuilder();

    sql.append("CREATE TABLE ");
    sql.append(desiredTableDef.getTableName());
    sql.append(" ( ");

    for (int j = 0; j < desiredColumns.size(); j++)
    {

      ColumnDefinition colDef = desiredColumns.get(j);

      // An identity column's sequence is created before the table statement runs. Its block skips
      // an existing sequence, so a retry after a failed table creation doesn't fail on the
      // sequence.
      if (colDef.isIdentity() && colDef.getSequence() != null)
      {
        String sequenceSql = getCreateSequenceSql(colDef.getSequence());
        if (null != sequenceSql)
        {
          executeSQL(sequenceSql);
        }
      }

      String dataType = colDef.getDataType();
      String defValue = colDef.getDefaultValue();

      // A rowversion column without a default starts at 1; it becomes number(38) through
      // getImplDataType.
      if ((("rowversion".equalsIgnoreCase(dataType)) && defValue == null))
      {
        defValue = "1";
      }

      sql.append(colDef.getColumnName());
      sql.append(" ");
      sql.append(getImplDataType(dataType));
      sql.append(" ");

      if (defValue != null)
      {
        defValue = getImplDefaultValue(defValue);
        sql.append("DEFAULT ");
        sql.append(defValue);
        sql.append(" ");
      }

      if (colDef.isNullable())
        sql.append(" NULL ");
      else
        sql.append(" NOT NULL ");

      CheckValueConstraint cvConst = colDef.getCheckValueConstraint();
      if (cvConst != null)
      {
        // The constraint name is written only when user-named; otherwise Oracle assigns one,
        // matching isNameGenerated on the read side.
        if (!cvConst.isNameGenerated())
        {
          sql.append(" CONSTRAINT ");
          sql.append(cvConst.getConstraintName());
        }

        sql.append(" CHECK (");
        // The check names its own column reference, which is written as given.
        sql.append(cvConst.getColumnReference().getName());
        sql.append(" IN (");
        Iterator<CheckValueConstraint.AcceptedValue> acceptedValuesItr = cvConst.getAcceptedValues().iterator();

        while (acceptedValuesItr.hasNext())
        {
          sql.append("'");
          sql.append(acceptedValuesItr.next().getValue());
          sql.append("'");
          if (acceptedValuesItr.hasNext())
          {
            sql.append(",");
          }
        }
        sql.append(") ) ");
      }
      // Commas go only between columns, so the last column is followed directly by the closing
      // parenthesis.
      if (j < desiredColumns.size() - 1)
      {
        sql.append(",");
      }
    }
    sql.append(" ) ");

    executeSQL(sql.toString());
  }

  /**
   * Definitions with an empty name yield no SQL and are skipped. Each statement creates its
   * sequence only when it is absent.
   */
  public void createSequences(List<SequenceDefinition> sequenceDefinitions, DbSchemaLogger logger)
  throws SQLException
  {
    for (SequenceDefinition def : sequenceDefinitions)
    {
      String sql = getCreateSequenceSql(def);
      
      if (null != sql)
      {
        logger.logDebug("creating sequence " + def.getSequenceName());
        executeSQL(sql);
      }
    }
  }

  public void createJobs(List<File> schemaDirs) throws SQLException {

    // Runs only when the first schema directory isn't named "common"; the list must not be empty,
    // or get(0) throws.
    if(!"common".equals(schemaDirs.get(0).getName())) 
    {
      StringBuilder sb = new StringBuilder();
      sb.append("DECLARE ");
      sb.append("   v_job number; ");
      sb.append("   v_job_count integer; ");
      sb.append("   v_proc_count integer; ");
      sb.append("BEGIN ");
      sb.append("   select count(*) into v_job_count from user_jobs where what = 'cnv_drop_unused_columns;'; ");
      sb.append("   select count(*) into v_proc_count from user_procedures where object_name='CNV_DROP_UNUSED_COLUMNS'; ");
      // A job is submitted only when none already runs cnv_drop_unused_columns and that procedure
      // exists. It first runs at 01:00 of the current date, and because the interval 'SYSDATE + 1'
      // is re-evaluated after each run, each later run is one day after the previous one.
      sb.append("   if (v_job_count = 0 and v_proc_count=1) then ");
      sb.append("      DBMS_JOB.SUBMIT(v_job,'cnv_drop_unused_columns;',trunc(sysdate) + 1/24,'SYSDATE + 1'); ");
      sb.append("   end if; ");
      sb.append("END; ");
          
      // The block has no bind variables, so the parameter list is empty.
      executeUpdate(sb.toString(), new ArrayList<>());
    }   
  }

  /**
   * Writes the same column clause as createTable without the check constraint. For example, a
   * non-null datetime column c defaulting to NOW on table t gives "ALTER TABLE t ADD c date
   * DEFAULT SYSDATE  NOT NULL ". On a table that already has rows, Oracle accepts a NOT NULL
   * column only when a default is given.
   */
  public void addColumn(ColumnDefinition desiredColumn) throws SQLException
  {
    String dataType = desiredColumn.getDataType();
    String defValue = desiredColumn.getDefaultValue();

    if ((("rowversion".equalsIgnoreCase(dataType)) && defValue == null))
    {
      defValue = "1";
    }

    StringBuilder sql = new StringBuilder();
    sql.append("ALTER TABLE ");
    sql.append(desiredColumn.getTableName());
    sql.append(" ADD ");
    sql.append(desiredColumn.getColumnName());
    sql.append(" ");
    sql.append(getImplDataType(dataType));
    sql.append(" ");

    if (defValue != null)
    {
      defValue = getImplDefaultValue(defValue);
      sql.append("DEFAULT ");
      sql.append(defValue);
      sql.append(" ");
    }

    if (desiredColumn.isNullable())
      sql.append(" NULL ");
    else
      sql.append(" NOT NULL ");

    executeSQL(sql.toString());
  }

  /**
   * Always restates the desired type, adds DEFAULT only when the default changed, and adds NULL or
   * NOT NULL only when nullability differs, because Oracle rejects a MODIFY that restates a
   * column's current nullability.
   */
  public void alterColumn(ColumnDefinition desiredColumn, ColumnDefinition currentColumn)
      throws SQLException
  {
    boolean defaultChanged = false;

    if (desiredColumn.getDefaultValue() != null)
    {
      // Both defaults are in generic form, since the reader turns SYSDATE into NOW, so "NOW"
      // desired against a SYSDATE column is unchanged.
      defaultChanged = !desiredColumn.getDefaultValue().equals(currentColumn.getDefaultValue());
    }
    else
    {
      // With no desired default, a current default counts as a change, except on rowversion
      // columns, whose default of 1 is set by createTable and addColumn and is kept.
      defaultChanged =
          ((currentColumn.getDefaultValue()) != null && !("rowversion"
              .equalsIgnoreCase(desiredColumn.getDataType())));
    }

    StringBuilder sql = new StringBuilder();
    sql.append("ALTER TABLE ");
    sql.append(desiredColumn.getTableName());
    sql.append(" MODIFY ");
    sql.append(desiredColumn.getColumnName());
    sql.append(" ");
    sql.append(getImplDataType(desiredColumn.getDataType()));
    sql.append(" ");

    if (defaultChanged)
    {
      String defValue = getImplDefaultValue(desiredColumn.getDefaultValue());
      sql.append(" DEFAULT ");
      sql.append(" ");
      // When the desired default is null, getImplDefaultValue returns null and the clause becomes
      // "DEFAULT  null", which clears the column default.
      sql.append((defValue != null ? defValue : "null"));
      sql.append(" ");
    }

    if (desiredColumn.isNullable() != currentColumn.isNullable())
    {
      if (desiredColumn.isNullable())
        sql.append(" NULL ");
      else
        sql.append(" NOT NULL ");
    }

    executeSQL(sql.toString());
  }

  public void alterSequenceDefinition(SequenceDefinition sequence) throws SQLException
  {
    // Runs nothing when the sequence has no cache size.
    String sql = getAlterSequenceSql(sequence);
    if (null != sql)
    {
      executeSQL(sql);
    }
  }

  /**
   * Lower-cases the generic type and maps it to an Oracle type: "int" gives "integer", "datetime"
   * gives "date", "real" and "bigint" give "number", "nvarchar(50)" gives "nvarchar2(50)" and
   * "numeric(10,2)" gives "number(10,2)". Any other type passes through in lower case.
   */
  public String getImplDataType(String genericDataType)
  {
    genericDataType = genericDataType.toLowerCase();
    if ("int".equals(genericDataType))
    {
      return "integer";
    }
    if ("rowversion".equals(genericDataType))
    {
      return "number(38)";
    }
    if ("text".equals(genericDataType))
    {
      return "clob";
    }
    if ("ntext".equals(genericDataType))
    {
      return "nclob";
    }
    if ("image".equals(genericDataType))
      return "blob";
    if ("datetime".equals(genericDataType))
    {
      return "date";
    }
    if ("real".equals(genericDataType))
    {
      return "number";
    }
    if ("bigint".equals(genericDataType))
    {
      return "number";
    }
    if (genericDataType.startsWith("varchar") || genericDataType.startsWith("nvarchar"))
      return genericDataType.replaceFirst("varchar", "varchar2");

    if (genericDataType.startsWith("numeric"))
      return genericDataType.replaceFirst("numeric", "number");

    return (genericDataType);
  }

  public String getImplDefaultValue(String genericDefaultValue)
  {
    // Only NOW, in any case, becomes SYSDATE; other values, including null, are returned
    // unchanged.
    return "NOW".equalsIgnoreCase(genericDefaultValue) ? "SYSDATE" : genericDefaultValue;
  }

  public String getSchemaName()
  {
    return _dbName;
  }

  public String getHostName()
  {
    return _dbHostName;
  }
  
  public String getInstanceName()
  {
    return _dbSID;
  }

  /**
   * Builds an anonymous PL/SQL call in named notation, input parameters first and then output
   * parameters, so bind positions follow that order. For example, procedure p with input a and
   * output b gives "BEGIN p ( a => ?, b => ? ); END; ".
   */
  @Override
  protected String generateStoredProcedureSQL(String procName,
      List<String> inParamNames, List<String> outParamNames) {
    List<String> params = new ArrayList<String>();
    
    params.addAll(inParamNames);
    params.addAll(outParamNames);
    
    StringBuilder sql = new StringBuilder("BEGIN ");
    
    sql.append(procName);
    sql.append(" ( ");
    
    for (int i=0; i<params.size(); i++)
    {
      String parameterName = params.get(i);
      
      sql.append(parameterName);
      sql.append(" => ?");
      
      if (i<params.size()-1)
      {
        sql.append(", ");
      }
    }
    
    sql.append(" ); END; ");
    
    return sql.toString();
  }
  
  public void dropEntity(String entityName, String entityType) throws SQLException {
    // Not implemented for Oracle.
  }

  public void dropIndex(IndexDefinition currentIndexDef) throws SQLException {
    // The index name is unqualified, so it resolves in the connected user's schema.
    String sql = "drop index "+ currentIndexDef.getIndexName();
    executeSQL(sql);
  }
  
  /**
   * Rebuilds an existing index in place, switching it to or from reverse-key order without
   * dropping it.
   */
  public void rebuildIndex(String indexName, boolean reverse) throws SQLException {
    StringBuilder rebuild = new StringBuilder();
    rebuild.append("alter index ");
    rebuild.append(indexName);
    rebuild.append(" rebuild");
    if (reverse) {
      rebuild.append(" reverse");
    } else {
      rebuild.append(" noreverse");
    }
    executeSQL(rebuild.toString());
  }
  
  public void dropRestrictingIndexesAndConstraintsOnColumn(TableDefinition currentTableDef,
      ColumnDefinition currentColumn) throws SQLException {
  }
  
  public void clearTableDefinitionByName(String tableName) {
    // The key must be lower case, because getTableDefinitionByName stores entries under the
    // lower-cased name and this method doesn't lower-case it.
    _tableDefsByName.remove(tableName);
  }
  
  /**
   * Writes the table comment, then each column comment. Existing column comments are loaded once
   * per table, so there is no query per column.
   */
  public void addDatabaseComments(TableDefinition tableDef)
  {
    addDatabaseComment(tableDef);

    Map<String, String> columnComments = loadColumnComments(tableDef.getTableName());
    
    for (ColumnDefinition columnDef : tableDef.getColumnDefinitions())
    {
      addDatabaseComment(columnDef, columnComments);
    }
  }
  
  private void addDatabaseComment(TableDefinition tableDef)
  {
    String tableName = tableDef.getTableName();

    try
    {
      String safeComment = getSafeComment(tableDef);
      
      // Nothing is written when there is no comment text or it equals the stored one, so repeated
      // runs issue no DDL.
      if (StringUtil.isEmpty(safeComment))
      {
        return;
      }
      
      String currentComment = loadTableComment(tableName);

      if (safeComment.equals(currentComment))
      {
        return;
      }

      StringBuilder sql = new StringBuilder();
      sql.append("comment on table ");
      sql.append(tableName);
      sql.append(" is '");
      sql.append(safeComment);
      sql.append("'");

      executeSQL(sql.toString());
    }
    catch (SQLException e)
    {
      // SQL errors are logged, not thrown, so one failed comment doesn't stop the others.
      _log.logError("Unable to add database comment for table " + tableName, e);
    }
  }

  private void addDatabaseComment(ColumnDefinition columnDef, Map<String, String> existingComments)
  {
    String tableName = columnDef.getTableName();
    String columnName = columnDef.getColumnName();

    try
    {
      String safeComment = getSafeComment(columnDef);
      
      if (StringUtil.isEmpty(safeComment))
      {
        return;
      }
      
      // Existing column comments are looked up by lower-case column name.
      if (safeComment.equals(existingComments.get(columnDef.getColumnName().toLowerCase())))
      {
        return;
      }

      StringBuilder sql = new StringBuilder();
      sql.append("comment on column ");
      sql.append(tableName);
      sql.append(".");
      sql.append(columnName);
      sql.append(" is '");
      sql.append(safeComment);
      sql.append("'");

      executeSQL(sql.toString());
    }
    catch (SQLException e)
    {
      _log.logError("Unable to add database comment for column " + tableName + "." + columnName, e);
    }
  }

  @Override
  public String loadTableComment(String tableName) throws SQLException
  {
    // The query compares lower(table_name), so only a lower-case table name can match.
    String sql = "select comments from user_tab_comments where lower(table_name) = ?";
    return loadTableComment(tableName, sql);
  }

  @Override
  public Map<String, String> loadColumnComments(String tableName)
  {
    // Columns without a comment are excluded, so the map holds only commented columns.
    String sql = "select column_name, comments from user_col_comments where comments is not null and lower(table_name) = ?";
    return loadColumnComments(tableName, sql);
  }

}
