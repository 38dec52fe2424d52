/*
 * Reads a SQL Server database's structure from its system catalogs into schema definition objects,
 * and runs DDL that brings tables, columns, indexes, constraints and comments in line with desired
 * definitions. getTableDefinitionByName builds a table's definition in a set order: columns first,
 * then key and check constraints and indexes, but only when columns were found. It caches each
 * result under the exact name passed in. A foreign key whose delete rule is set-null is emulated
 * by a delete trigger named after the constraint plus "_trg"; the set of existing trigger names is
 * read once and used when reading that rule back. Comments are kept as MS_Description extended
 * properties and are dropped and re-added only when the text differs.
 */
package blackboard.db.schema.impl;

import blackboard.db.DbUtil;
import blackboard.db.logging.DbSchemaLogger;
import blackboard.db.schema.AbstractSchemaElement;
import blackboard.db.schema.CheckValueConstraint;
import blackboard.db.schema.ColumnDefinition;
import blackboard.db.schema.ColumnReference;
import blackboard.db.schema.Constraint;
import blackboard.db.schema.DatabaseType;
import blackboard.db.schema.ForeignKeyConstraint;
import blackboard.db.schema.IncludeColumnReference;
import blackboard.db.schema.IndexDefinition;
import blackboard.db.schema.PrimaryKeyConstraint;
import blackboard.db.schema.SequenceDefinition;
import blackboard.db.schema.TableDefinition;
import blackboard.db.schema.UniqueConstraint;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

/**
 * SQL Server schema implementation. The type mapping (generic "timestamp" becomes datetime, "NOW"
 * becomes GETDATE()) is applied when writing DDL and reversed when reading the catalog, so that
 * read and desired definitions can be compared.
 */
public class MSSqlSchema extends AbstractDbSchema
{
  /**
   * JDBC driver class that createDataSource passes to DirectDataSource; getJdbcUrl builds the URL
   * form this driver is given.
   */
  private static final String JDBC_DRIVER_NAME = "com.inet.tds.TdsDriver";

  /**
   * Extended property name used for every comment this class reads, adds or drops, whether on a
   * table, column or constraint.
   */
  private static final String COMMENT_NAME = "MS_Description";

  /**
   * Connection settings are filled in only by the host-based constructor; the DataSource
   * constructor leaves all but _dbName null, so getHostName and getInstanceName then return null
   * and getJdbcUrl embeds the text "null" for the host and port.
   */
  protected String _dbHostName;

  protected String _dbPortNumber;

  protected String _dbInstanceName;

  /**
   * Database name used by getSchemaName, by the URL, and as the database databaseExists switches
   * back to; setSchemaName can change it after construction.
   */
  protected String _dbName;

  protected String _dbUserName;

  protected String _dbPassword;

  /**
   * Cache of table definitions keyed by the table name exactly as the caller passed it, so "Users"
   * and "users" are separate entries even though the catalog queries lower-case the name.
   */
  private final Map<String, TableDefinition> _tableDefsByName = new HashMap<String, TableDefinition>();

  /**
   * Names of existing triggers, null until doesSetNullTriggerExist first needs it; this class
   * assigns it only once and does not add triggers it creates later.
   */
  private Set<String> _setNullTriggers;

  /**
   * The data source is built from the parameters, not the fields, because the superclass call must
   * come before any field is assigned.
   */
  public MSSqlSchema(String dbHostName, String portNumber, String dbInstanceName, String dbName, String dbUserName, String dbPassword, String dbKey)
      throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    super(DatabaseType.SqlServer, createDataSource(getJdbcUrl(dbHostName, portNumber, dbInstanceName, dbName),
        dbUserName, dbPassword), dbKey);
    _dbHostName = dbHostName;
    _dbPortNumber = portNumber;
    _dbInstanceName = dbInstanceName;
    _dbName = dbName;
    _dbUserName = dbUserName;
    _dbPassword = dbPassword;
  }

  /**
   * Uses a data source supplied by the caller; host, port, instance, user and password stay null,
   * so only the schema name is known to this object.
   */
  public MSSqlSchema(DataSource dataSource, String dbName, String dbKey)
  {
    super(DatabaseType.SqlServer, dataSource, dbKey);
    _dbName = dbName;
  }

  /**
   * User and password go to the driver as Properties; Properties.setProperty rejects null values
   * with a NullPointerException, so both must be non-null here.
   */
  private static DataSource createDataSource(String url, String username, String password)
      throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    Properties props = new Properties();
    props.setProperty("user", username);
    props.setProperty("password", password);
    return new DirectDataSource(JDBC_DRIVER_NAME, url, props);
  }

  /**
   * Maps a generic entity type, ignoring case, to the sysobjects xtype code: "function" to FN,
   * "procedure" to P, "table" to U, "trigger" to TR, "view" to V. Any other type returns null
   * rather than an empty list, so callers must check for null.
   */
  @Override
  public List<String> getEntityNamesByType(String entityType) throws SQLException
  {
    if (entityType.equalsIgnoreCase("FUNCTION")) { return getObjectNamesByType("FN"); }

    if (entityType.equalsIgnoreCase("PROCEDURE")) { return getObjectNamesByType("P"); }

    if (entityType.equalsIgnoreCase("TABLE")) { return getObjectNamesByType("U"); }

    if (entityType.equalsIgnoreCase("TRIGGER")) { return getObjectNamesByType("TR"); }

    if (entityType.equalsIgnoreCase("VIEW")) { return getObjectNamesByType("V"); }

    return null;
  }

  @Override
  public String getJdbcUrl()
  {
    return getJdbcUrl(_dbHostName, _dbPortNumber, _dbInstanceName, _dbName);
  }

  /**
   * The instance name is joined to the host with a single backslash. For example, host "dbhost",
   * instance "inst", port "1433" and database "bb" give
   * "jdbc:inetdae7:dbhost\inst:1433?database=bb"; with a null or empty instance the host stays
   * "dbhost".
   */
  public static String getJdbcUrl(String dbHostName, String portNumber, String dbInstanceName, String dbName)
  {
    String host = dbHostName;
    if (StringUtil.notEmpty(dbInstanceName)) {
      host += "\\" + dbInstanceName;
    }

    return "jdbc:inetdae7:" + host + ":" + portNumber + "?database=" + dbName;
  }

  @Override
  public boolean databaseExists(String dbName) throws SQLException
  {
    // Runs a single batch that switches to master, queries sysdatabases by name, and switches back
    // to _dbName, so the connection ends up in the configured database; the boolean is whatever
    // executeSQL reports for that batch.
    StringBuilder sql = new StringBuilder();
    sql.append("USE master");
    sql.append("; SELECT name FROM sysdatabases WHERE name = '").append(dbName).append("'");
    sql.append("; USE ").append(_dbName);
    return executeSQL(sql.toString());
  }

  /**
   * Returns lower-cased names of all objects with the given xtype, sorted, skipping objects whose
   * names start with dt_ and three named system objects; an xtype with no objects gives an empty
   * list.
   */
  private List<String> getObjectNamesByType(String type) throws SQLException
  {
    List<String> results = new ArrayList<String>();

    String sql = "SELECT lower(name) FROM sysobjects WHERE xtype = ? AND name NOT LIKE 'dt_%'";
    sql = sql + " AND name <> 'dtproperties' AND name <> 'sysconstraints' AND name <> 'syssegments'";
    sql = sql + " ORDER BY lower(name)";

    PreparedStatement stmt = null;
    ResultSet rst = null;

    try {
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, type);

      rst = stmt.executeQuery();

      while (rst.next()) {
        results.add(rst.getString(1));
      }
    }
    finally {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    return results;
  }

  /**
   * Matches the object by lower-cased name across all object types and joins its syscomments rows
   * in colid order, because a long definition is stored in several consecutive rows; an unknown
   * name gives an empty string.
   */
  @Override
  public String getCreationScriptByName(String entityType, String name) throws SQLException
  {
    String sql = "SELECT sc.text FROM syscomments sc, sysobjects so WHERE sc.id = so.id AND (lower(so.name) = ?)" + " ORDER BY sc.colid";

    PreparedStatement stmt = null;
    ResultSet rst = null;

    StringBuilder sb = new StringBuilder();

    try {
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, name.toLowerCase());
      rst = stmt.executeQuery();

      while (rst.next()) {
        sb.append(rst.getString(1));
      }
    }
    finally {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    return sb.toString();
  }

  /**
   * With forceRefresh, or on a cache miss, a new definition is built and replaces the cached one.
   * A table with no columns, such as one that does not exist, is cached with an empty column list
   * and without constraints or indexes.
   */
  @Override
  public TableDefinition getTableDefinitionByName(String tableName, boolean forceRefresh) throws SQLException
  {
    if (forceRefresh) {
      clearCaches();
    }

    TableDefinition td = _tableDefsByName.get(tableName);

    if ((td == null) || forceRefresh) {
      td = new TableDefinition(tableName);

      List<ColumnDefinition> colDefsList = getColumnDefinitionsByTableName(tableName);
      td.setColumnDefinitions(colDefsList);

      if (colDefsList.size() != 0) {
        fillInConstraints(td);
        fillInIndexes(td);
      }

      _tableDefsByName.put(tableName, td);
    }

    return td;
  }

  private void clearCaches()
  {
  }

  /**
   * The left joins keep columns that have no default, with null constraint name and value, and
   * ordering by colid keeps the table's column order. Column names are lower-cased, while the
   * table name is stored as passed.
   */
  private List<ColumnDefinition> getColumnDefinitionsByTableName(String tableName) throws SQLException
  {
    List<ColumnDefinition> colDefsList = new ArrayList<ColumnDefinition>();

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT columns.name AS column_name,types.name AS data_type, ");
    sql.append("  columns.length, columns.prec, columns.scale, columns.isnullable, ");
    sql.append("  def.name default_const_name, comments.text default_value ");
    sql.append("FROM syscolumns columns ");
    sql.append("INNER JOIN sysobjects tables ON columns.id = tables.id ");
    sql.append("INNER JOIN systypes types ON types.xusertype = columns.xusertype ");
    sql.append("LEFT OUTER JOIN sysobjects def ON columns.cdefault = def.id ");
    sql.append("LEFT OUTER JOIN syscomments comments ON columns.cdefault = comments.id ");
    sql.append("WHERE lower(tables.name) = ? ");
    sql.append("ORDER BY columns.colid");

    PreparedStatement stmt = null;
    ResultSet rst = null;

    try {
      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableName.toLowerCase());
      rst = stmt.executeQuery();

      while (rst.next()) {
        String columnName = rst.getString("column_name").toLowerCase();
        String strDataType = rst.getString("data_type");

        // This gets the length of a string column; the size itself is taken from the precision below.
        Integer length = rst.getInt("length");
        // getInt returns 0 for SQL NULL, so wasNull is the only way to tell a missing value from a
        // real 0; each of these three reads is checked right after it happens.
        if (rst.wasNull() == true) {
          length = null;
        }

        // This gets the precision of a number column.
        Integer precision = rst.getInt("prec");
        if (rst.wasNull() == true) {
          precision = null;
        }

        // This gets the scale of a number column.
        Integer decimalDigits = rst.getInt("scale");
        if (rst.wasNull() == true) {
          decimalDigits = null;
        }

        // For character types the size comes from prec, gated only on length being present; for
        // example an nvarchar column with prec 100 becomes "nvarchar(100)".
        if ((strDataType.equalsIgnoreCase("VARCHAR") || strDataType.equalsIgnoreCase("CHAR")
            || strDataType.equalsIgnoreCase("NVARCHAR") || strDataType.equalsIgnoreCase("NCHAR"))
            && (length != null)) {
          strDataType = strDataType + "(" + precision + ")";
        }

        // Decimal and numeric both become "numeric". For example, precision 10 and scale 2 give
        // "numeric(10,2)". numeric(18,0), the SQL Server default, collapses to plain "numeric", so
        // a column declared without precision compares equal to what the catalog reports.
        if (strDataType.equalsIgnoreCase("NUMERIC") || strDataType.equalsIgnoreCase("DECIMAL")) {
          strDataType = "numeric";

          if (precision != null) {
            strDataType = strDataType + "(" + precision;

            if (decimalDigits != null) {
              strDataType = strDataType + "," + decimalDigits;
            }

            strDataType = strDataType + ")";
          }

          if (strDataType.equalsIgnoreCase("numeric(18,0)")) {
            strDataType = "numeric";
          }
        }

        // Renaming is needed because getImplDataType turns a generic "timestamp" into datetime;
        // keeping the catalog name would make a row-version column look like a datetime column.
        if ("timestamp".equalsIgnoreCase(strDataType)) {
          // Timestamp columns are reported as rowversion.
          strDataType = "rowversion";
        }

        // Only 1 counts as nullable; any other value is not nullable.
        boolean isNullable = rst.getInt("isnullable") == 1;

        String defaultConstName = rst.getString("default_const_name");

        // syscomments stores a default wrapped in one pair of parentheses, which is stripped once:
        // "(getdate())" becomes "getdate()" and then "NOW", "('A')" becomes "'A'", and "((0))"
        // becomes "(0)".
        String defaultValue = rst.getString("default_value");
        if (defaultValue != null) {
          defaultValue = defaultValue.substring(1, defaultValue.length() - 1);
        }
        if (defaultValue != null) {
          defaultValue = defaultValue.trim();
          // "NOW" is the generic form that getImplDefaultValue turns back into GETDATE(), so a
          // read default and a desired default can be compared directly.
          if (defaultValue.equalsIgnoreCase("getdate()"))
            defaultValue = "NOW";
        }

        // Whether a column is an identity is decided by ColumnDefinition.isIdentity from the names
        // and nullability, not read from the catalog.
        boolean isIdentity = ColumnDefinition.isIdentity(columnName, tableName, isNullable);

        ColumnDefinition cd = new ColumnDefinition(tableName, columnName, null, strDataType, isNullable, defaultValue, isIdentity, null);
        cd.setDefaultConstraintName(defaultConstName);
        colDefsList.add(cd);
      }
    }
    finally {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    return colDefsList;
  }

  /**
   * Builds check constraints from one row per constraint and column, creating each constraint on
   * its first row and adding a column reference on every row. Accepted values come from splitting
   * the clause on single quotes and taking the odd-indexed pieces. For example, "([status]='A' OR
   * [status]='B')" splits into "([status]=", "A", " OR [status]=", "B", ")", which gives the
   * values A and B.
   */
  private void fillInCheckConstraints(TableDefinition tableDef) throws SQLException
  {
    Map<String, Constraint> constraintsByName = new HashMap<String, Constraint>();
    ResultSet rst = null;
    PreparedStatement stmt = null;

    try {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT cc.constraint_name, ccu.column_name, cc.check_clause ");
      sql.append("FROM information_schema.check_constraints cc ");
      sql.append("INNER JOIN information_schema.constraint_column_usage ccu ");
      sql.append("  ON cc.constraint_name = ccu.constraint_name ");
      sql.append("WHERE lower(ccu.table_name) = ? ");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toLowerCase());
      rst = stmt.executeQuery();

      while (rst.next()) {
        String constraintName = rst.getString("constraint_name").toLowerCase();
        String columnName = rst.getString("column_name").toLowerCase();
        // Check constraints read here are always recorded as having non-generated names.
        boolean isNameGenerated = false;
        String checkClause = rst.getString("check_clause");
        Constraint constraint = constraintsByName.get(constraintName);
        if (constraint == null) {
          CheckValueConstraint cvConstraint = new CheckValueConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated);
          constraint = cvConstraint;
                    
          List<CheckValueConstraint.AcceptedValue> acceptedValues = new ArrayList<CheckValueConstraint.AcceptedValue>();
          String[] values = checkClause.split("'");
          for (int i = 1; i < values.length; i += 2)
          {
            CheckValueConstraint.AcceptedValue acceptedValue = new CheckValueConstraint.AcceptedValue (values[i].trim());
            acceptedValues.add(acceptedValue);
          }
          
          cvConstraint.setAcceptedValues(acceptedValues);
          constraintsByName.put(constraint.getConstraintName(), constraint);
        }
        constraint.getColumnReferences().add(new ColumnReference(columnName));
      }
    }
    finally {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    // Constraints are attached only after every row has been read, so each one is attached once
    // and with its full column list.
    Iterator<Constraint> constraintsItr = constraintsByName.values().iterator();
    while (constraintsItr.hasNext()) {
      Constraint cnst = constraintsItr.next();
      cnst.attachToTableDefinition(tableDef);
    }
  }

  /**
   * The OBJECT_ID guard makes dropping a missing object a no-op, and entityType is used as the
   * DROP keyword. For example, ("fk_a_trg", "TRIGGER") runs "IF OBJECT_ID('fk_a_trg') IS NOT NULL
   * DROP TRIGGER fk_a_trg".
   */
  @Override
  public void dropEntity(String entityName, String entityType) throws SQLException
  {
    String dropViewSql = "IF OBJECT_ID('" + entityName + "') IS NOT NULL DROP " + entityType + " " + entityName;
    executeSQL(dropViewSql);
  }

  /**
   * The primary key and the foreign key and unique lists are reset before filling, so reading into
   * an existing definition replaces these constraints instead of adding to them. Key constraints
   * are read before check constraints.
   */
  @Override
  protected void fillInConstraints(TableDefinition tableDef) throws SQLException
  {
    tableDef.setPrimaryKeyConstraint(null);
    tableDef.setForeignKeyConstraints(new ArrayList<ForeignKeyConstraint>());
    tableDef.setUniqueConstraints(new ArrayList<UniqueConstraint>());

    fillInKeyConstraints(tableDef);
    fillInCheckConstraints(tableDef);
  }

  /**
   * Rows are ordered by constraint name and ordinal_position, so each constraint gets its columns
   * in key order. Primary, foreign and unique keys are told apart by constraint_type, and any
   * other type throws a RuntimeException. A name is treated as generated when its lower-cased form
   * has the prefix SQL Server uses for names it generates (pk__, fk__, uq__).
   */
  private void fillInKeyConstraints(TableDefinition tableDef) throws SQLException
  {
    Map<String, Constraint> constraintsByName = new HashMap<String, Constraint>();
    ResultSet rst = null;
    PreparedStatement stmt = null;

    try {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT cnst.constraint_type, cnst_col.constraint_name, cnst_col.column_name,");
      sql.append("  fk_cnst.table_name r_table_name, fk.delete_rule ");
      sql.append("FROM information_schema.key_column_usage cnst_col ");
      sql.append("INNER JOIN information_schema.table_constraints cnst ");
      // Matching on table name as well as constraint name keeps rows for a same-named constraint
      // on another table out of the join.
      sql.append("  ON cnst.constraint_name = cnst_col.constraint_name and cnst.table_name = cnst_col.table_name ");
      // The referential joins are outer joins, so primary and unique keys still appear, with null
      // delete_rule and r_table_name.
      sql.append("LEFT OUTER JOIN information_schema.referential_constraints fk ");
      sql.append("  ON fk.constraint_name = cnst_col.constraint_name ");
      sql.append("LEFT OUTER JOIN information_schema.table_constraints fk_cnst ");
      sql.append("  ON fk.unique_constraint_name = fk_cnst.constraint_name ");
      sql.append("WHERE lower(cnst.table_name) = ? ");
      sql.append("ORDER BY cnst_col.table_name, cnst_col.constraint_name, cnst_col.ordinal_position ");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toLowerCase());
      rst = stmt.executeQuery();

      while (rst.next()) {
        String constraintType = rst.getString("constraint_type");
        String constraintName = rst.getString("constraint_name").toLowerCase();
        String columnName = rst.getString("column_name").toLowerCase();
        boolean isNameGenerated = false;
        Constraint constraint = constraintsByName.get(constraintName);
        if (constraint == null) {
          if (constraintType.equalsIgnoreCase("PRIMARY KEY")) {
            isNameGenerated = constraintName.startsWith("pk__");

            constraint = new PrimaryKeyConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated);
          }
          else if (constraintType.equalsIgnoreCase("FOREIGN KEY")) {
            // CASCADE and SET NULL come straight from the catalog. Any other rule, such as NO
            // ACTION, is reported as SetNull only when the emulating trigger exists; for
            // constraint "fk_a" that is a trigger named "fk_a_trg".
            String deleteRule = rst.getString("delete_rule");
            ForeignKeyConstraint.OnDelete onDelete;
            if ("cascade".equalsIgnoreCase(deleteRule)) {
              onDelete = ForeignKeyConstraint.OnDelete.Cascade;
            }
            else if ("set null".equalsIgnoreCase(deleteRule)) {
              onDelete = ForeignKeyConstraint.OnDelete.SetNull;
            }
            else {
              // A set-null trigger may emulate the rule; check whether it exists.
              boolean triggerExists = doesSetNullTriggerExist(constraintName);
              onDelete = triggerExists ? ForeignKeyConstraint.OnDelete.SetNull : ForeignKeyConstraint.OnDelete.None;
            }
            isNameGenerated = constraintName.startsWith("fk__");
            ForeignKeyConstraint fkConstraint = new ForeignKeyConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated, onDelete);

            // The referenced table is the owner of the key the foreign key points to. It is
            // lower-cased when present and left null when the join found none.
            String relationalTableName = rst.getString("r_table_name");
            if (relationalTableName != null) {
              relationalTableName = relationalTableName.toLowerCase();
            }
            fkConstraint.setReferencedTableName(relationalTableName);

            constraint = fkConstraint;
          }
          else if (constraintType.equalsIgnoreCase("UNIQUE")) {
            isNameGenerated = constraintName.startsWith("uq__");
            constraint = new UniqueConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated);
          }
          else {
            throw new RuntimeException("Unrecognized constraint type: " + constraintType);
          }

          constraintsByName.put(constraint.getConstraintName(), constraint);
        }

        constraint.getColumnReferences().add(new ColumnReference(columnName));
      }
    }
    finally {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }

    Iterator<Constraint> constraintsItr = constraintsByName.values().iterator();
    while (constraintsItr.hasNext()) {
      Constraint cnst = constraintsItr.next();
      cnst.attachToTableDefinition(tableDef);
    }
  }

  /**
   * Loads non-statistics indexes, leaving out automatic statistics (_WA_Sys) and indexes that back
   * a primary key or unique constraint, since those are already represented as constraints.
   * object_id(si.name) finds the constraint because such an index has the constraint's name. Rows
   * come in index_id and keyno order, so key columns keep their order, and included columns are
   * kept apart from key columns.
   */
  @Override
  protected void fillInIndexes(TableDefinition tableDef) throws SQLException
  {
    // The map finds an index already started, while the list keeps the order in which indexes
    // first appear; index names keep their catalog case, but column names are lower-cased.
    Map<String, IndexDefinition> indexesByName = new HashMap<String, IndexDefinition>();
    List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
    ResultSet rst = null;
    PreparedStatement stmt = null;

    try {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT si.name index_name, sc.name column_name, ");
      sql.append("  indexproperty(so.object_id, si.name, 'IsUnique') uniqueness, sic.is_included_column ");
      sql.append("FROM sys.indexes si ");
      sql.append("INNER JOIN sys.objects so ON so.object_id = si.object_id ");
      sql.append("INNER JOIN sys.columns sc ON so.object_id = sc.object_id ");
      sql.append("INNER JOIN sysindexkeys sik ON so.object_id = sik.id AND sik.colid = sc.column_id ");
      sql.append("  AND sik.indid = si.index_id ");
      sql.append("INNER JOIN sys.index_columns sic ON si.object_id = sic.object_id AND si.index_id = sic.index_id ");
      sql.append("  AND sik.colid = sic.column_id AND sik.indid = sic.index_id ");
      sql.append("WHERE so.type = 'U' ");
      sql.append("AND lower(so.name) = ? ");
      sql.append("AND si.name not like '_WA_Sys%' ");
      sql.append("AND (indexproperty(so.object_id, si.name, 'IsStatistics') IS NULL ");
      sql.append("     OR indexproperty(so.object_id, si.name, 'IsStatistics') = 0) ");
      sql.append("AND (objectproperty(object_id(si.name), 'isPrimaryKey') IS NULL ");
      sql.append("     OR objectproperty(object_id(si.name), 'isPrimaryKey') = 0) ");
      sql.append("AND (objectproperty(object_id(si.name), 'IsUniqueCnst') IS NULL ");
      sql.append("     OR objectproperty(object_id(si.name), 'IsUniqueCnst') = 0) ");
      sql.append("ORDER BY si.index_id, sik.keyno");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toLowerCase());
      rst = stmt.executeQuery();

      while (rst.next()) {
        String indexName = rst.getString("index_name");
        String columnName = rst.getString("column_name").toLowerCase();
        // A null uniqueness reads as 0 through getInt, so the index counts as not unique.
        boolean isUnique = (1 == rst.getInt("uniqueness"));
        boolean isIncludedColumn = (1 == rst.getInt("is_included_column"));
        boolean isNameGenerated = false;
        IndexDefinition index = indexesByName.get(indexName);
        if (index == null) {
          index = new IndexDefinition(indexName, tableDef.getTableName(), null, null, isUnique, isNameGenerated);
          indexesByName.put(indexName, index);
          indexes.add(index);
        }
        if (isIncludedColumn) {
          index.getIncludeColumnReferences().add(new IncludeColumnReference(columnName));
        }
        else {
          index.getColumnReferences().add(new ColumnReference(columnName));
        }
      }

      // The whole index list is replaced, which lets dropRestrictingIndexesAndConstraintsOnColumn
      // call this again to reread indexes after dropping constraints.
      tableDef.setIndexDefinitions(indexes);
    }
    finally {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }
  }

  @Override
  public String getImplDataType(String genericDataType)
  {
    // Only the generic "timestamp" changes, to datetime; every other type name, including a sized
    // one such as varchar(10), passes through unchanged.
    if ("timestamp".equalsIgnoreCase(genericDataType)) {
      return "datetime";
    }

    return genericDataType;
  }

  @Override
  public String getImplDefaultValue(String genericDefaultValue)
  {
    // Inverse of the mapping done when reading defaults: "NOW", in any case, becomes GETDATE(),
    // and every other value, including null, is returned as is.
    return "NOW".equalsIgnoreCase(genericDefaultValue) ? "GETDATE()" : genericDefaultValue;
  }

  @Override
  public String getSchemaName()
  {
    return _dbName;
  }

  @Override
  public String getHostName()
  {
    return _dbHostName;
  }

  @Override
  public String getInstanceName()
  {
    return _dbInstanceName;
  }

  /**
   * Changes the name used by getSchemaName, getJdbcUrl and the USE in databaseExists; the data
   * source already built is not rebuilt.
   */
  public void setSchemaName(String dbName)
  {
    _dbName = dbName;
  }

  protected String getTriggerName(ForeignKeyConstraint fkConst)
  {
    return getTriggerName(fkConst.getConstraintName());
  }

  /**
   * Trigger creation, dropping and the existence check all derive the name here, so they stay in
   * step: "fk_a" becomes "fk_a_trg".
   */
  private String getTriggerName(String constraintName)
  {
    return constraintName + "_trg";
  }

  /**
   * The first call loads every trigger name once and later calls reuse that set. Names from
   * getEntityNamesByType are lower-case, matching the lower-cased constraint names passed in by
   * fillInKeyConstraints.
   */
  private boolean doesSetNullTriggerExist(String constraintName) throws SQLException
  {
    if (null == _setNullTriggers) {
      _setNullTriggers = new HashSet<String>(getEntityNamesByType("TRIGGER"));
    }
    String trgName = getTriggerName(constraintName);
    return _setNullTriggers.contains(trgName);
  }

  /**
   * Instead of returning SQL, this drops any existing trigger of that name, creates the new one
   * right away, and returns an empty string so the caller has nothing left to run.
   */
  @Override
  public String getNullTriggerSql(ForeignKeyConstraint fkConst) throws SQLException
  {
    String trigName = getTriggerName(fkConst);
    dropEntity(trigName, "TRIGGER");

    String query = createSetNullTrigger(fkConst, trigName);
    executeSQL(query);

    return "";
  }

  /**
   * For SetNull keys the constraint is switched to NOCHECK, so deleting a parent row is not
   * refused by the foreign key before the delete trigger sets the child columns to null. For
   * example, it runs "alter table child nocheck  constraint fk_a".
   */
  @Override
  public void performCreateSetNullTriggerPostSQL(ForeignKeyConstraint fkConst) throws SQLException
  {
    if (fkConst.getOnDelete() == ForeignKeyConstraint.OnDelete.SetNull) {
      StringBuilder sql = new StringBuilder();
      sql.append("alter table ");
      sql.append(fkConst.getTableName());
      sql.append(" nocheck ");
      sql.append(" constraint ");
      sql.append(fkConst.getConstraintName());
      executeSQL(sql.toString());
    }
  }

  /**
   * Pairs foreign key column i with primary key column i of the referenced table, so the
   * referenced table must have a primary key with at least as many columns, in the same order. For
   * example, child "c" with column "p_id" pointing at "p" with key "id", and trigger "fk_trg",
   * gives "create trigger fk_trg on [dbo].[p] for delete as update c set c.p_id = null from c,
   * deleted where c.p_id = deleted.id".
   */
  private String createSetNullTrigger(ForeignKeyConstraint fk, String trigName) throws SQLException
  {
    List<ColumnReference> columnRefs = fk.getColumnReferences();

    TableDefinition refTable = getTableDefinitionByName(fk.getReferencedTableName());
    PrimaryKeyConstraint pkConstraint = refTable.getPrimaryKeyConstraint();
    List<ColumnReference> pkColumnRefs = pkConstraint.getColumnReferences();

    StringBuilder setNull = new StringBuilder();
    String table = fk.getTableName();

    setNull.append("create trigger " + trigName + " on [dbo].[" + fk.getReferencedTableName() + "] ");
    setNull.append("for delete ");
    setNull.append("as ");

    setNull.append("update " + table + " set ");
    for (int i = 0; i < columnRefs.size(); i++) {
      ColumnReference columnRef = columnRefs.get(i);

      setNull.append(table + "." + columnRef.getName() + " = null");
      if (i < (columnRefs.size() - 1)) {
        setNull.append(", ");
      }
    }

    setNull.append(" from " + table + ", deleted where ");
    for (int i = 0; i < columnRefs.size(); i++) {
      ColumnReference columnRef = columnRefs.get(i);
      ColumnReference pkColumnRef = pkColumnRefs.get(i);

      setNull.append(table + "." + columnRef.getName() + " = deleted." + pkColumnRef.getName());
      if (i < (columnRefs.size() - 1)) {
        setNull.append(" and ");
      }
    }
    return setNull.toString();
  }

  // Sequences are not altered on SQL Server.
  @Override
  public void alterSequenceDefinition(SequenceDefinition sequence)
  {
  }

  /**
   * Runs up to three statements in order. It drops the current default constraint so that no
   * default depends on the column while it changes. It alters type and nullability only if either
   * differs, comparing the desired type after mapping with the current mapped type. It then adds
   * the desired default under a generated constraint name. A default that was present and is no
   * longer desired is dropped and not re-added.
   */
  @Override
  public void alterColumn(ColumnDefinition desiredColumn, ColumnDefinition currentColumn) throws SQLException
  {
    if (currentColumn.getDefaultValue() != null) {
      StringBuilder sql = new StringBuilder();

      sql.append("ALTER TABLE ");
      sql.append(currentColumn.getTableName());
      sql.append(" DROP CONSTRAINT ");
      sql.append(currentColumn.getDefaultConstraintName());

      executeSQL(sql.toString());
    }

    if (!(getImplDataType(desiredColumn.getDataType()).equals(currentColumn.getImplDataType()))
        || (desiredColumn.isNullable() != currentColumn.isNullable())) {
      StringBuilder sql = new StringBuilder();
      sql.append("ALTER TABLE ");
      sql.append(desiredColumn.getTableName());
      sql.append(" ALTER COLUMN ");
      sql.append(desiredColumn.getColumnName());
      sql.append(" ");
      sql.append(getImplDataType(desiredColumn.getDataType()));
      sql.append(" ");
      if (desiredColumn.isNullable()) {
        sql.append(" NULL ");
      }
      else {
        sql.append(" NOT NULL ");
      }
      executeSQL(sql.toString());
    }

    if (desiredColumn.getDefaultValue() != null) {
      StringBuilder sql = new StringBuilder();
      sql.append("ALTER TABLE ");
      sql.append(desiredColumn.getTableName());
      sql.append(" ADD CONSTRAINT ");
      sql.append(desiredColumn.generateDefaultConstraintName());
      sql.append(" DEFAULT ");
      String defValue = getImplDefaultValue(desiredColumn.getDefaultValue());
      sql.append(defValue);
      sql.append(" FOR ");
      sql.append(desiredColumn.getColumnName());

      executeSQL(sql.toString());
    }
  }

  /**
   * The default is declared inline without a name, so the server names it. For example, "ALTER
   * TABLE t ADD c varchar(10)  DEFAULT 'x'  NOT NULL ". A default value is appended exactly as
   * mapped, so string defaults must already carry their quotes.
   */
  @Override
  public void addColumn(ColumnDefinition desiredColumn) throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    sql.append("ALTER TABLE ");
    sql.append(desiredColumn.getTableName());
    sql.append(" ADD ");
    sql.append(desiredColumn.getColumnName());
    sql.append(" ");
    sql.append(getImplDataType(desiredColumn.getDataType()));
    sql.append(" ");
    if (desiredColumn.isIdentity()) {
      sql.append(" IDENTITY ");
    }

    if (desiredColumn.getDefaultValue() != null) {
      String defValue = getImplDefaultValue(desiredColumn.getDefaultValue());
      sql.append("DEFAULT ");
      sql.append(defValue);
      sql.append(" ");
    }

    if (desiredColumn.isNullable()) {
      sql.append(" NULL ");
    }
    else {
      sql.append(" NOT NULL ");
    }

    executeSQL(sql.toString());
  }

  /**
   * Builds, for example, "create unique index ix_a on t (a, b) include (c)"; the include clause is
   * added only when there are included columns.
   */
  @Override
  public void createIndex(IndexDefinition desiredIndexDef) throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    sql.append("create ");

    if (desiredIndexDef.isUnique()) {
      sql.append("unique ");
    }

    sql.append("index ");
    sql.append(desiredIndexDef.getIndexName());
    sql.append(" on ");
    sql.append(desiredIndexDef.getTableName());
    sql.append(" (");

    Iterator<ColumnReference> columns = desiredIndexDef.getColumnReferences().iterator();
    while (columns.hasNext()) {
      sql.append(columns.next().getName());
      if (columns.hasNext()) {
        sql.append(", ");
      }
    }
    sql.append(")");

    Iterator<IncludeColumnReference> includes = desiredIndexDef.getIncludeColumnReferences().iterator();
    if (includes.hasNext()) {
      sql.append(" include (");
      while (includes.hasNext()) {
        sql.append(includes.next().getName());
        if (includes.hasNext()) {
          sql.append(", ");
        }
      }
      sql.append(")");
    }

    executeSQL(sql.toString());
  }

  /**
   * Writes only the column list, with identity, default, nullability and an inline check
   * constraint per column; primary keys, foreign keys and indexes are not part of this statement.
   * A check constraint with a generated name is left unnamed so the server names it. For example,
   * "status char(1) NOT NULL CHECK (status IN ('A','B'))". Each accepted value is wrapped in
   * single quotes as is.
   */
  @Override
  public void createTable(TableDefinition desiredTableDef) throws SQLException
  {
    List<ColumnDefinition> desiredColumns = desiredTableDef.getColumnDefinitions();
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ");
    sql.append(desiredTableDef.getTableName());
    sql.append(" ( ");

    for (int j = 0; j < desiredColumns.size(); j++) {
      ColumnDefinition colDef = desiredColumns.get(j);
      sql.append(colDef.getColumnName());
      sql.append(" ");
      sql.append(getImplDataType(colDef.getDataType()));
      sql.append(" ");
      if (colDef.isIdentity()) {
        sql.append(" IDENTITY ");
      }

      if (colDef.getDefaultValue() != null) {
        String defValue = getImplDefaultValue(colDef.getDefaultValue());
        sql.append("DEFAULT ");
        sql.append(defValue);
        sql.append(" ");
      }
      if (colDef.isNullable()) {
        sql.append(" NULL ");
      }
      else {
        sql.append(" NOT NULL ");
      }
      
      CheckValueConstraint cvConst = colDef.getCheckValueConstraint();
      if (cvConst != null) {
        if (cvConst.isNameGenerated() == false) {
          sql.append(" CONSTRAINT ");
          sql.append(cvConst.getConstraintName());
        }

        sql.append(" CHECK (");
        sql.append(cvConst.getColumnReference().getName());
        sql.append(" IN (");

        Iterator<CheckValueConstraint.AcceptedValue> acceptedValuesItr = cvConst.getAcceptedValues().iterator();
        while (acceptedValuesItr.hasNext()) {
          sql.append("'");
          sql.append(acceptedValuesItr.next().getValue());
          sql.append("'");

          if (acceptedValuesItr.hasNext()) {
            sql.append(",");
          }
        }
        sql.append(") ) ");
      }

      if (j < (desiredColumns.size() - 1)) {
        sql.append(",");
      }
    }
    sql.append(" ) ");

    executeSQL(sql.toString());
  }

  @Override
  public void createSequences(List<SequenceDefinition> sequenceDefinitions, DbSchemaLogger logger) throws SQLException
  {
    // Sequences are not created on SQL Server.
  }

  @Override
  public void createJobs(List<File> schemaDirs) throws SQLException
  {
    // Jobs are not created on SQL Server.
  }

  /**
   * Acts only on foreign keys whose rule is SetNull; any other constraint is ignored. Through
   * dropEntity, a trigger that is already gone is not an error.
   */
  @Override
  public void dropSetNullTrigger(Constraint constraint) throws SQLException
  {
    if (constraint instanceof ForeignKeyConstraint) {
      ForeignKeyConstraint fkConst = (ForeignKeyConstraint) constraint;
      if (fkConst.getOnDelete() == ForeignKeyConstraint.OnDelete.SetNull) {
        dropEntity(getTriggerName(fkConst), "TRIGGER");
      }
    }
  }

  @Override
  public String getNoCheckSQL()
  {
    // Clause that lets a constraint be added without checking existing rows; getNoValidateSQL has
    // no SQL Server counterpart and returns an empty string.
    return " with nocheck ";
  }

  @Override
  public String getNoValidateSQL()
  {
    return "";
  }

  @Override
  protected String generateStoredProcedureSQL(String procName, List<String> inParamNames, List<String> outParamNames)
  {
    List<String> params = new ArrayList<String>();
    params.addAll(inParamNames);
    params.addAll(outParamNames);

    StringBuilder sql = new StringBuilder("EXEC ");
    sql.append(procName);
    sql.append(" ");

    for (int i = 0; i < params.size(); i++) {
      String parameterName = params.get(i);
      sql.append("@");
      sql.append(parameterName);
      sql.append(" = ?");
      if (i < (params.size() - 1)) {
        sql.append(", ");
      }
    }

    return sql.toString();
  }

  @Override
  public void dropIndex(IndexDefinition currentIndexDef) throws SQLException
  {
    // Uses the table.index form, for example "drop index t.ix_a".
    String sql = "drop index " + currentIndexDef.getTableName() + "." + currentIndexDef.getIndexName();
    executeSQL(sql);
  }

  // this is not applicable for SQL Server
  @Override
  public void rebuildIndex(String indexName, boolean reverse) throws SQLException
  {
  }

  /**
   * Drops in order whatever blocks a change to the column: its default constraint (when the name
   * is non-empty), each unique constraint and the primary key that include the column, and then
   * each index that has it as a key or included column. Column names are compared ignoring case.
   * Constraints are taken from the definition passed in, so it must reflect the database's current
   * state.
   */
  @Override
  public void dropRestrictingIndexesAndConstraintsOnColumn(TableDefinition currentTableDef, ColumnDefinition currentColumn) throws SQLException
  {
    if ((currentColumn.getDefaultConstraintName() != null) && (!(currentColumn.getDefaultConstraintName().equals("")))) {
      dropConstraint(currentColumn.getTableName(), currentColumn.getDefaultConstraintName());
    }

    List<UniqueConstraint> uqConstsOnTable = currentTableDef.getUniqueConstraints();
    for (UniqueConstraint uqConstToDrop : uqConstsOnTable) {
      for (ColumnReference columnRef : uqConstToDrop.getColumnReferences()) {
        if (columnRef.getName().equalsIgnoreCase(currentColumn.getColumnName())) {
          dropConstraint(uqConstToDrop);
        }
      }
    }

    PrimaryKeyConstraint pkConst = currentTableDef.getPrimaryKeyConstraint();

    if (pkConst != null) {
      for (ColumnReference columnRef : pkConst.getColumnReferences()) {
        if (columnRef.getName().equalsIgnoreCase(currentColumn.getColumnName())) {
          dropConstraint(pkConst);
        }
      }
    }

    // the indexes may have changed when we dropped the constraints, so the current table def needs to be updated
    fillInIndexes(currentTableDef);

    // This list comes from the reread just above, so indexes dropped along with the constraints
    // are not dropped a second time.
    List<IndexDefinition> indexesOnTable = currentTableDef.getIndexDefinitions();
    for (IndexDefinition indexToDrop : indexesOnTable) {
      for (ColumnReference columnRef : indexToDrop.getColumnReferences()) {
        if (columnRef.getName().equalsIgnoreCase(currentColumn.getColumnName())) {
          dropIndex(indexToDrop);
        }
      }
      Iterator includeRefsItr = indexToDrop.getIncludeColumnReferences().iterator();
      while (includeRefsItr.hasNext()) {
        ColumnReference includeColumnRef = (IncludeColumnReference) includeRefsItr.next();
        if (includeColumnRef.getName().equalsIgnoreCase(currentColumn.getColumnName())) {
          dropIndex(indexToDrop);
        }
      }
    }
  }

  @Override
  public void clearTableDefinitionByName(String tableName)
  {
    // Removes only the entry cached under this exact name; an entry stored under a different case
    // of the name stays in the cache.
    _tableDefsByName.remove(tableName);
  }

  /**
   * Enables snapshot isolation on the selected database using the specified connection.
   */
  public static void enableSnapshotIsolation(Connection con, String dbName) throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    // BEGIN/END makes this IF govern all three ALTER statements, so none of them runs when the
    // option is already on.
    sql.append(" IF (SELECT is_read_committed_snapshot_on ");
    sql.append("     FROM sys.databases");
    // The name is bound as a parameter for the lookup, but is inlined in the ALTER statements
    // because identifiers cannot be bound. The subquery returns a row only when the option is
    // already on, so IS NULL also covers a database that does not exist.
    sql.append("     WHERE is_read_committed_snapshot_on = 1 and name = ?) ");
    sql.append("   IS NULL ");
    sql.append(" BEGIN ");
    // SINGLE_USER WITH ROLLBACK IMMEDIATE ends other sessions, because READ_COMMITTED_SNAPSHOT can
    // only be changed with no other connections open; MULTI_USER then reopens the database.
    sql.append(" ALTER DATABASE " + dbName + " SET SINGLE_USER WITH ROLLBACK IMMEDIATE ");
    sql.append(" ALTER DATABASE " + dbName + " SET READ_COMMITTED_SNAPSHOT ON ");
    sql.append(" ALTER DATABASE " + dbName + " SET MULTI_USER ");
    sql.append(" END ");

    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(sql.toString());
      stmt.setString(1, dbName);
      stmt.execute();
    }
    catch (SQLException e) {
      throw e;
    }
    finally {
      DbUtil.close(stmt);
    }
  }

  /**
   * Sets in one batch, with no check of current values, the database options SQL Server requires
   * for indexed views; the statements run on the given connection, not on this schema's data
   * source.
   */
  public static void enableIndexedViews(Connection con, String dbName) throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    sql.append(" ALTER DATABASE ").append(dbName).append(" SET ANSI_NULLS ON ");
    sql.append(" ALTER DATABASE ").append(dbName).append(" SET ANSI_PADDING ON ");
    sql.append(" ALTER DATABASE ").append(dbName).append(" SET CONCAT_NULL_YIELDS_NULL ON ");
    sql.append(" ALTER DATABASE ").append(dbName).append(" SET ANSI_WARNINGS ON ");
    sql.append(" ALTER DATABASE ").append(dbName).append(" SET QUOTED_IDENTIFIER ON ");
    sql.append(" ALTER DATABASE ").append(dbName).append(" SET ARITHABORT ON ");
    sql.append(" ALTER DATABASE ").append(dbName).append(" SET NUMERIC_ROUNDABORT OFF ");

    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(sql.toString());
      stmt.execute();
    }
    catch (SQLException e) {
      throw e;
    }
    finally {
      DbUtil.close(stmt);
    }
  }

  public static String getKillUserProcessesSQL(String dbUserName)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    pw.println("DECLARE ");
    pw.println("   @name varchar(50), ");
    pw.println("   @spid NUMERIC, ");
    pw.println("   @cmd VARCHAR(300); ");

    pw.println("   DECLARE adb CURSOR LOCAL FOR ");
    pw.println("      SELECT name ");
    pw.println("      FROM sysdatabases where databasepropertyex( name, 'Status' ) = 'ONLINE'; ");

    pw.println("   DECLARE ap CURSOR LOCAL FOR ");
    pw.println("      SELECT spid ");
    pw.println("      FROM sysprocesses ");
    pw.println("      WHERE loginame = '" + dbUserName + "'; ");

    pw.println("BEGIN ");
    pw.println("   OPEN adb; ");
    pw.println("   FETCH NEXT FROM adb INTO @name; ");
    pw.println("   WHILE @@FETCH_STATUS = 0 ");
    pw.println("   BEGIN ");
    pw.println("      SET @cmd='use ' + @name + '; if ((select count(*) from sysusers where name=''" + dbUserName
        + "'')>0) exec sp_dropuser ''" + dbUserName + "'';'; ");
    pw.println("      EXEC(@cmd); ");
    pw.println("      FETCH NEXT FROM adb INTO @name; ");
    pw.println("   END ");
    pw.println("   CLOSE adb; ");

    pw.println("   OPEN ap; ");
    pw.println("   FETCH NEXT FROM ap INTO @spid; ");
    pw.println("   WHILE @@FETCH_STATUS = 0 ");
    pw.println("   BEGIN ");
    pw.println("      SET @cmd='KILL '+ str(@spid); ");
    pw.println("      EXEC(@cmd); ");
    pw.println("      FETCH NEXT FROM ap INTO @spid; ");
    pw.println("   END ");
    pw.println("   CLOSE ap; ");

    pw.println("END ");

    pw.flush();
    return sw.toString();
  }

  /**
   * Comments the table, each column, the primary key if any, and each foreign key. Column comments
   * are loaded once into a map instead of queried per column. Each helper logs an SQLException
   * instead of throwing it, so one failure does not stop the rest.
   */
  @Override
  public void addDatabaseComments(TableDefinition tableDef)
  {
    addDatabaseComment(tableDef);

    Map<String, String> columnComments = loadColumnComments(tableDef.getTableName());
    for (ColumnDefinition columnDef : tableDef.getColumnDefinitions()) {
      addDatabaseComment(columnDef, columnComments);
    }

    if (null != tableDef.getPrimaryKeyConstraint()) {
      addDatabaseComment(tableDef.getPrimaryKeyConstraint());
    }

    for (ForeignKeyConstraint fkConst : tableDef.getForeignKeyConstraints()) {
      addDatabaseComment(fkConst);
    }
  }

  /**
   * The table itself is the level-1 object, so its property description has no level-2 part.
   */
  private void addDatabaseComment(TableDefinition tableDef)
  {
    String tableName = tableDef.getTableName();
    String propertyDescr = getExtendedPropertyDescription(tableName);
    try {
      addDatabaseCommentForObject(tableDef, tableName, propertyDescr);
    }
    catch (SQLException e) {
      _log.logError("Unable to add database comment for table " + tableName, e);
    }
  }

  private void addDatabaseComment(PrimaryKeyConstraint pkConst)
  {
    String constraintName = pkConst.getConstraintName();
    String propertyDescr = getExtendedPropertyDescription(pkConst.getTableName(), "constraint", pkConst.getConstraintName());

    try {
      addDatabaseCommentForObject(pkConst, constraintName, propertyDescr);
    }
    catch (SQLException e) {
      _log.logError("Unable to add database comment for primary key constraint " + constraintName, e);
    }
  }

  private void addDatabaseComment(ForeignKeyConstraint fkConst)
  {
    String constraintName = fkConst.getConstraintName();
    String propertyDescr = getExtendedPropertyDescription(fkConst.getTableName(), "constraint", fkConst.getConstraintName());

    try {
      addDatabaseCommentForObject(fkConst, constraintName, propertyDescr);
    }
    catch (SQLException e) {
      _log.logError("Unable to add database comment for foreign key constraint " + constraintName, e);
    }
  }

  /**
   * An element with empty comment text is skipped, and so is one whose stored comment already
   * equals the new text. An existing comment is dropped first because sp_addextendedproperty fails
   * when the property already exists. The current comment is looked up by object name with
   * loadTableComment, which also finds constraints because they are objects in sys.objects.
   */
  private void addDatabaseCommentForObject(AbstractSchemaElement element, String objectName, String propertyDescr) throws SQLException
  {
    String safeComment = getSafeComment(element);

    if (StringUtil.isEmpty(safeComment)) {
      return;
    }

    String currentComment = loadTableComment(objectName);
    if (safeComment.equals(currentComment)) {
      return;
    }

    // If a comment already exists, drop that one so that we can create a new one.
    if (null != currentComment) {
      executeDropCommentSQL(propertyDescr);
    }

    executeAddCommentSQL(propertyDescr, element);
  }

  /**
   * Same drop-then-add order as for tables and constraints, but the current comment comes from the
   * preloaded map, looked up by lower-cased column name.
   */
  private void addDatabaseComment(ColumnDefinition columnDef, Map<String, String> existingComments)
  {
    String tableName = columnDef.getTableName();
    String columnName = columnDef.getColumnName();
    String propertyDescr = getExtendedPropertyDescription(columnDef.getTableName(), "column", columnDef.getColumnName());

    try {
      String safeComment = getSafeComment(columnDef);

      if (StringUtil.isEmpty(safeComment)) {
        return;
      }

      String currentComment = existingComments.get(columnDef.getColumnName().toLowerCase());
      if (safeComment.equals(currentComment)) {
        return;
      }

      // If a comment already exists, drop that one so that we can create a new one.
      if (null != currentComment) {
        executeDropCommentSQL(propertyDescr);
      }

      executeAddCommentSQL(propertyDescr, columnDef);
    }
    catch (SQLException e) {
      _log.logError("Unable to add database comment for column " + tableName + "." + columnName, e);
    }
  }

  private String getExtendedPropertyDescription(String tableName)
  {
    StringBuilder descr = new StringBuilder();
    descr.append("@name=N'");
    descr.append(COMMENT_NAME);
    descr.append("', @level0type=N'schema', @level0name=N'dbo', @level1type=N'table', @level1name='");
    descr.append(tableName);
    descr.append("'");
    return descr.toString();
  }

  private String getExtendedPropertyDescription(String tableName, String propertyType, String propertyName)
  {
    StringBuilder descr = new StringBuilder();
    descr.append(getExtendedPropertyDescription(tableName));
    descr.append(", @level2type=N'");
    descr.append(propertyType);
    descr.append("', @level2name='");
    descr.append(propertyName);
    descr.append("'");

    return descr.toString();
  }

  @Override
  protected String getPostOnDeleteSQL(ForeignKeyConstraint fkConst)
  {
    // No SQL follows the ON DELETE clause here, since set-null behaviour comes from a trigger
    // instead.
    return "";
  }

  @Override
  protected String getPostAlterTableSQL(ForeignKeyConstraint fkConst)
  {
    // A no-validate foreign key is added "with nocheck" so that existing rows are not checked.
    if (fkConst.isNoValidate()) {
      return "with nocheck";
    }

    return "";
  }

  private void executeAddCommentSQL(String propertyDescr, AbstractSchemaElement element) throws SQLException
  {
  	if (StringUtil.notEmpty(element.getComment()))
  	{
  	  StringBuilder sql = new StringBuilder();
        sql.append("exec sys.sp_addextendedproperty ");
        sql.append(propertyDescr);
        sql.append(", @value='");
        sql.append(getSafeComment(element));
        sql.append("'");
        executeSQL(sql.toString());
  	}
      
  }

  private void executeDropCommentSQL(String propertyDescr) throws SQLException
  {
    // propertyDescr must name the same object and level as when the comment was added, or no
    // property matches.
    String sql = "exec sys.sp_dropextendedproperty " + propertyDescr;
    executeSQL(sql);
  }

  @Override
  public String loadTableComment(String tableName) throws SQLException
  {
    StringBuilder sb = new StringBuilder();

    // minor_id 0 selects properties on the object itself rather than on one of its columns. The
    // name is compared as given, and the base-class overload binds it as the query's only
    // parameter.
    sb.append("SELECT sys.extended_properties.value as comment ");
    sb.append("FROM sys.extended_properties ");
    sb.append("INNER JOIN sys.objects ON sys.extended_properties.major_id = sys.objects.object_id ");
    sb.append("WHERE sys.extended_properties.minor_id = 0 ");
    sb.append("  AND sys.objects.name = ?");
    sb.append("  AND sys.extended_properties.name = '").append(COMMENT_NAME).append("'");

    return loadTableComment(tableName, sb.toString());
  }

  @Override
  public Map<String, String> loadColumnComments(String tableName)
  {
    StringBuilder sb = new StringBuilder();

    // Joining minor_id to column_id ties each property to its column, so each row pairs a column
    // name with its comment.
    sb.append("SELECT sys.columns.name as column_name, sys.extended_properties.value as comment ");
    sb.append("FROM sys.extended_properties ");
    sb.append("INNER JOIN sys.objects ON sys.extended_properties.major_id = sys.objects.object_id ");
    sb.append("INNER JOIN sys.columns ON sys.extended_properties.major_id = sys.columns.object_id ");
    sb.append("  AND sys.extended_properties.minor_id = sys.columns.column_id ");
    sb.append("WHERE sys.objects.name = ?");
    sb.append("  AND sys.extended_properties.name = '").append(COMMENT_NAME).append("'");

    return loadColumnComments(tableName, sb.toString());
  }
}
