package blackboard.db.schema;

import blackboard.db.logging.DbSchemaLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Database-specific schema operations. Connections from getConnection must be released with
 * closeConnection in a finally block. Query values are a list indexed from 0 that maps to JDBC
 * parameters from 1, so values.get(0) fills the first "?".
 */
public interface DbSchema extends ExtendableSchema
{

  // Defines Database Object Types
  public static final String FUNCTION = "FUNCTION";

  /**
   * These strings are the values for the entityType parameters of getEntityNamesByType,
   * getCreationScriptByName and dropEntity.
   */
  public static final String PACKAGE = "PACKAGE";

  /**
   * The value contains a space and is kept verbatim. It is distinct from PACKAGE.
   */
  public static final String PACKAGE_BODY = "PACKAGE BODY";

  public static final String PROCEDURE = "PROCEDURE";

  public static final String SEQUENCE = "SEQUENCE";

  public static final String TABLE = "TABLE";

  public static final String TRIGGER = "TRIGGER";

  public static final String VIEW = "VIEW";

  /**
   * gets the user entity names by type
   * 
   * @param entityType
   * @return List<String>
   */
  public List<String> getEntityNamesByType(String entityType)
      throws SQLException;

  /**
   * Returns a value indicating whether this database schema/user is an Oracle
   * database schema.
   * 
   * @return A value indicating whether this database schema/user is an Oracle
   *         database schema.
   */
  public boolean isOracle();

  /**
   * Returns a value indicating whether this database schema/user is a SQL Server
   * database schema.
   * 
   * @return A value indicating whether this database schema/user is a SQL
   *         Server database schema.
   */
  public boolean isSqlServer();

  /**
   * Returns the database type associated with this database schema
   * 
   * @return The database type associated with this database schema
   */
  public DatabaseType getDatabaseType();

  /**
   * Returns the name of the database schema/user.
   * 
   * @return The name of the database schema/user.
   */
  public String getSchemaName();

  /**
   * Returns the name of the report database schema/user.
   * 
   * @return The name of the report database schema/user.
   */
  public String getReportSchemaName();

  /**
   * Returns the name of the stats database schema/user.
   * 
   * @return The name of the stats database schema/user.
   */
  public String getStatsSchemaName();

  /**
   * Returns the host name for the current database.
   * 
   * @return The name of the host.
   */
  public String getHostName();

  /**
   * Returns the instance name for the current database.
   * 
   * @return The instance name for the current database.
   */
  public String getInstanceName();

  /**
   * Builds and returns a table definition based on existing objects within the
   * database. The table must be in the current schema.
   * 
   * @param tableName
   *          The name of the table.
   * 
   * @return The representation of the table in memory.
   */
  public TableDefinition getTableDefinitionByName(String tableName)
      throws SQLException;

  /**
   * useCache chooses whether a cached definition may be returned. clearTableDefinitionByName
   * removes a cached entry by name.
   */
  public TableDefinition getTableDefinitionByName(String tableName,
      boolean useCache) throws SQLException;

  /**
   * Returns an Oracle or MSSql-specific data type.
   * 
   * @param dataType
   *          String Database agnostic data type (e.g., AStr)
   * @return String Oracle or MSSql specific data type (e.g., in Oracle,
   *         varchar2 or in MSSql, varchar)
   */
  public String getImplDataType(String dataType);

  /**
   * Determines the implementation default constraint type (syntax)
   * 
   * @param defaultValue
   * @return Constraint type to put on entity at create
   */
  public String getImplDefaultValue(String defaultValue);

  /**
   * Gets the creation (code) script for the give entity.
   * 
   * @param entityName
   * @param entityType
   * @return the text/code/query of the provided entity
   */
  @Deprecated
  public String getCreationScriptByName(String entityName, String entityType)
      throws SQLException;

  /**
   * Alters an existing sequence to match a definition.
   * 
   * @param sequence
   * @throws SQLException
   */
  public void alterSequenceDefinition(SequenceDefinition sequence)
      throws SQLException;

  /**
   * Alters an existing column within a table.
   * 
   * @param oldColumn
   *          The old column
   * @param newColumn
   *          The new column
   * @throws SQLException
   */
  public void alterColumn(ColumnDefinition oldColumn,
      ColumnDefinition newColumn) throws SQLException;

  /**
   * Creates new sequences.
   * 
   * @param sequences
   *          List<SequenceDefinition> to create
   * @param logger
   *          The logger to use
   * @throws SQLException
   */
  public void createSequences(List<SequenceDefinition> sequences,
      DbSchemaLogger logger) throws SQLException;

  /**
   * Creates the List of jobs.
   * 
   * @param jobFiles
   * @throws SQLException
   */
  public void createJobs(List<File> jobFiles) throws SQLException;

  /**
   * Creates a table based on the provided table definition.
   * 
   * @param tableDef
   *          The table to create.
   */
  public void createTable(TableDefinition tableDef) throws SQLException;

  /**
   * Drops a database entity based on an entity type.
   * 
   * @param entityName
   * @param entityType
   */
  public void dropEntity(String entityName, String entityType)
      throws SQLException;

  /**
   * Drops an index in the given index definition.
   * 
   * @param indexDef
   * @throws SQLException
   */
  public void dropIndex(IndexDefinition indexDef) throws SQLException;

  /**
   * Returns the SQL statement to set the child table entries to null for 'set
   * null' constraints.
   * 
   * @param fkConstraint
   *          The constraint.
   * @return The SQL.
   */
  public String getNullTriggerSql(ForeignKeyConstraint fkConstraint)
      throws SQLException;

  /**
   * Drops the trigger associated with a set-null constraint.
   * 
   * @param dropConstraint
   *          The constraint the trigger was created from.
   * @throws SQLException
   */
  public void dropSetNullTrigger(Constraint dropConstraint) throws SQLException;

  /**
   * Returns any database-specific SQL for enabling foreign key constraints.
   * 
   * @return Any driver-specific syntax for the inclusion in an ALTER TABLE e.g.
   *         "WITH NOCHECK"; or null.
   */
  public String getNoCheckSQL();

  /**
   * Returns any database-specific SQL for enabling foreign key constraints.
   * 
   * @return Any driver-specific syntax for the inclusion in an ALTER TABLE e.g.
   *         "WITH NOCHECK"; or null.
   */
  public String getNoValidateSQL();

  /**
   * Performs any database-specific operations required to finish the set-null
   * process.
   * 
   * @param fkConstraint
   *          The constraint to finish.
   */
  public void performCreateSetNullTriggerPostSQL(
      ForeignKeyConstraint fkConstraint) throws SQLException;

  /**
   * Returns the JDBC connection URL for the current database schema
   * implementation.
   * 
   * @return The JDBC database connection URL.
   */
  public String getJdbcUrl();

  /**
   * Rebuilds the index of the provided name.
   * 
   * @param indexName
   *          The name of the index.
   * @param isOnline
   *          Indicates whether or not the index is being rebuilt on-line.
   * @throws SQLException
   */
  public void rebuildIndex(String indexName, boolean isOnline)
      throws SQLException;

  /**
   * Drops the provided constraint.
   * 
   * @param constraint
   *          The constraint to drop.
   */
  public void dropConstraint(Constraint constraint) throws SQLException;

  /**
   * Drops any and all constraints and indexes that restrict the given column.
   * 
   * @param tableDef
   *          The table that contains the column.
   * @param columnDef
   *          The column to restricts on.
   * @throws SQLException
   */
  public void dropRestrictingIndexesAndConstraintsOnColumn(
      TableDefinition tableDef, ColumnDefinition columnDef) throws SQLException;

  /**
   * Removes a TableDefinition from the cache by name.
   * 
   * @param tableName
   */
  public void clearTableDefinitionByName(String tableName);

  /**
   * Returns a database connection that can be used internally by DbSchema
   * objects. Callers <b>must</b> call this method through a try-catch-finally
   * block and call closeConnection within the finally block.
   * 
   * @return Database connection if the DbSchema object is able to obtain a
   *         database connection.
   * @throws SQLException
   *           If the DbSchema object cannot obtain a database connection.
   */
  public Connection getConnection() throws SQLException;

  /**
   * Returns a database connection that can be used internally by DbSchema
   * objects using the provided auto commit mode. Callers <b>must</b> call this
   * methods through a try-catch-finally block and call closeConnection within
   * the finally block.
   * 
   * @param autoCommit
   *          Enables auto-commit mode when true
   * @return Database connection if the DbSchema object is able to obtain a
   *         database connection.
   * @throws SQLException
   *           If the DbSchema object cannot obtain a database connection.
   */
  public Connection getConnection(boolean autoCommit) throws SQLException;

  /**
   * Closes the provided database connection if necessary.
   * 
   * @param conn
   *          Database connection that this object is requested to close.
   */
  public void closeConnection(Connection conn);

  /**
   * Returns a boolean indicating whether or not the provided SQL was able to be
   * executed.
   */
  public boolean executeSQL(String sql) throws SQLException;

  /**
   * Executes the provided stored procedure and returns a list of values
   * corresponding to the behavior of the procedure. This method return a list
   * of values that correspond to the return values of the procedure based on
   * the order of the output values provided. Callers should be mindful of the
   * order in which they want to receive return values and of the fact that the
   * value of query parameters are also output parameters.
   * 
   * @param callableStatementSQL
   *          Properly formatted callable statement SQL
   * @param values
   *          The list of input values to be provided to the procedure or null
   *          if there isn't any
   * @param queryParameterOutputs
   *          The positions of the values that correspond to query parameters
   *          which are also considered output
   * @param returnTypes
   *          The position of the return value in the list of return values
   * @return List of corresponding return values
   * @throws SQLException
   *           if any failures occur during the process of executing the
   *           function or obtaining the return value.
   */
  public List<String> executeStoredProcedure(String callableStatementSQL,
      List<String> values, List<String> queryParameterOutputs,
      List<String> returnTypes) throws SQLException;

  /**
   * This method is identical to executeStoredProcedure except it takes in an
   * existing connection and doesn't attempt to create it's own connection.
   * 
   * @param conn
   * @param procSQL
   * @param values
   * @param queryParameterOutputs
   * @param returnTypes
   * @return List<String>
   * @throws SQLException
   */
  public List<String> executeStoredProcedure(Connection conn, String procSQL,
      List<String> values, List<String> queryParameterOutputs,
      List<String> returnTypes) throws SQLException;

  /**
   * This method returns a single value from a PreparedStatement constructed
   * using the provided SQL query string and the list of values that are to be
   * set as parameters of the query. The order of the parameter values is based
   * on the order of the position of the value in the list with the first value
   * having the index of 0.
   * <p>
   * For example:
   * <p>
   * To ensure that our sample-query returns a unique sql_name, we must provide
   * a value for sql_name (the 0th parameter) and the name_type (the 1st
   * parameter).
   * </p>
   * CONSTANTS
   * <p>
   * <pre>
   * private static final String SQL_SELECT_UNIQUE_NAME_TYPE = &quot;SELECT MIN(sql_name) FROM name INNER JOIN name_type ON name_type.name_type_id = name.name_type_id WHERE name = ? AND name_type = ? HAVING COUNT(*) = 1&quot;;
   * &#160;
   * private static final String NAME_TYPE_NON_SESC = &quot;~nonSESC&quot;;
   * &#160;
   * ...
   * 
   * //Used to build query parameter inputs
   * List&lt;String&gt; params = new ArrayList&lt;String&gt;();
   * // Add query parameter
   * params.add(&quot;some value&quot;);
   * params.add(NAME_TYPE_NON_SESC);
   * &#160;
   * //Query has two query parameters
   * String sqlName = sampleBbDbSchema.executeSingleValueQuery(SQL_SELECT_UNIQUE_NAME_TYPE, params);
   * </pre>
   * 
   * </p>
   * 
   * @param query
   *          String representing a valid SQL query that may or may not contain
   *          parameter values.
   * @param values
   *          List of values that when put in order with the first value at index
   *          0 are to be used in setting the query parameters.
   * @return single value returned by the query
   * @throws SQLException
   */
  public String executeSingleValueQuery(String query, List<String> values)
      throws SQLException;

  /**
   * Executes the provided SQL and returns a map of values, one per column name
   * with the table values being put in the same order as the provided 'values
   * list'.
   * 
   * @param query
   *          The SQL query to execute
   * @param values
   *          A list of values corresponding to the number of parameters in the
   *          provided SQL query.
   * @param columnNames
   *          A complete list of the query's return column names.
   * @return Map of values, one per column name
   * @throws SQLException
   */
  public Map<String, String> executeMultipleValueQuery(String query,
      List<String> values, List<String> columnNames) throws SQLException;

  /**
   * This method can be used to retrieve a list of values from the first column
   * of a query.
   * 
   * @param query
   *          the SQL query to run.
   * @param values
   *          the parameterized values of the query.
   * @return A list of values from the first column of the query or an empty
   *         list if no records are returned by the query.
   */
  public List<String> executeSingleValuesQuery(String query, List<String> values)
      throws SQLException;

  /**
   * Executes the given SQL and sets the input values on the provided
   * PreparedStatement using the index position of the values in the list.
   * <p>
   * The first value of the list occupies the 0 index. In SQL, the 0 index
   * applies to the first parameter in the query. For most drivers the loop is
   * as follows:
   * </p>
   * 
   * <pre>
   *  for(int i = 0; i &lt;
   *  values.size(); i++)
   *  {
   *    ps.setString(i + 1, values.get(i));
   *  }
   * </pre>
   * 
   * @param sql
   *          The SQL string to execute
   * @param values
   *          The list of values to set on the PreparedStatement
   * @throws SQLException
   *           If the SQL execution fails for some reason
   */
  public void executeUpdate(String sql, List<String> values)
      throws SQLException;

  /**
   * Unlike the other operations, this declares no SQLException, so callers receive no checked
   * database failure from it.
   */
  public void addDatabaseComments(TableDefinition tableDef);

}
