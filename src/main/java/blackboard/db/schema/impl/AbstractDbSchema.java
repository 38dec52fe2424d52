package blackboard.db.schema.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.db.schema.AbstractSchemaElement;
import blackboard.db.schema.CheckValueConstraint;
import blackboard.db.schema.ColumnReference;
import blackboard.db.schema.Constraint;
import blackboard.db.schema.DatabaseType;
import blackboard.db.schema.DbSchema;
import blackboard.db.schema.ForeignKeyColumnReference;
import blackboard.db.schema.ForeignKeyConstraint;
import blackboard.db.schema.PrimaryKeyConstraint;
import blackboard.db.schema.TableDefinition;
import blackboard.db.schema.UniqueConstraint;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.ContextManager;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Partial implementation of the {@link DbSchema} interface with methods common
 * to all database platforms.
 */
public abstract class AbstractDbSchema implements DbSchema {

	/**
	 * The system log bundle to use when writing information to the log
	 */
	private static final String SCHEMA_LOG = "schema";

	/**
	 * Constants
	 */
	private static final String DATABASE_ADMIN = "_admin";
	private static final String DATABASE_INSTANCE = "";
	private static final String DATABASE_REPORT = "_report";
	private static final String DATABASE_STATS = "_stats";

	/**
	 * The type of database for this schema
	 */
	private final DatabaseType _databaseType;

	/**
	 * The data source for this schema
	 */
	private final DataSource _dataSource;

	/**
	 * The db key of the physical db instance
	 */
	private final String _dbKey;

	/**
	 * Physical connection to the database for this schema This will only be set
	 * if getConnection has been previously called
	 */
	private Connection _connection;

	/**
	 * The resource log to write SQL to
	 */
	protected final Log _log;

	/**
	 * Reference to the connection manager
	 */
	private ConnectionManager _connectionManager;

	/**
	 * {@inheritDoc}
	 */
	public abstract boolean databaseExists(String schemaName) throws SQLException;

	/**
	 * Loads the indexes for the given <code>tableDef</code> table definition.
	 * 
	 * @param tableDef table definition
	 * 
	 * @throws SQLException
	 */
	protected abstract void fillInIndexes(TableDefinition tableDef) throws SQLException;

	/**
	 * Loads the constraints of the given <code>tableDef</code> table definition.
	 * 
	 * @param tableDef table definition
	 * 
	 * @throws SQLException
	 */
	protected abstract void fillInConstraints(TableDefinition tableDef) throws SQLException;

	/**
	 * Generates SQL to execute the given <code>procName</code> stored procedure
	 * with the given <code>inParamNames</code> in parameters as well as the
	 * given <code>outParamNames</code> out parameters.
	 * 
	 * @param procName name of stored procedure to execute
	 * @param inParamNames names of in parameters
	 * @param outParamNames names of out parameters
	 * 
	 * @see #executeStoredProcedure(String, List, List, List)
	 * 
	 * @return String representation of the SQL to execute
	 */
	protected abstract String generateStoredProcedureSQL(String procName, List<String> inParamNames,
			List<String> outParamNames);

	/**
	 * Constructor to create a new connectionless physical connection to a
	 * platform database.
	 * 
	 * @param databaseType the type of database
	 * @param dataSource data source, which is the way to reach the physical
	 *    database
	 * @param dbKey the physical database key for this connection
	 */
	public AbstractDbSchema(DatabaseType databaseType, DataSource dataSource, String dbKey) {
		_databaseType = databaseType;
		_dataSource = dataSource;
		_connection = null;
		_dbKey = dbKey;

		LogService logService = LogServiceFactory.getInstance();
		Log log = logService.getConfiguredLog(SCHEMA_LOG);

		// Fall back to the log service itself when no schema log is configured
		_log = null == log ? logService : log;
	}

	/**
	 * {@inheritDoc}
	 */
	public DatabaseType getDatabaseType() {
		return _databaseType;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the db key of the database
	 */
	public String getDbKey() {
		return _dbKey;
	}

	/**
	 * Returns true if oracle, false otherwise.
	 * 
	 * @return true if oracle, false otherwise
	 */
	public boolean isOracle() {
		return getDatabaseType() == DatabaseType.Oracle;
	}

	/**
	 * Returns true if sql server, false otherwise.
	 * 
	 * @return true if sql server, false otherwise
	 */
	public boolean isSqlServer() {
		return getDatabaseType() == DatabaseType.SqlServer;
	}

	/**
	 * Appends _report unless the schema name already ends with it, so a report schema name maps to
	 * itself.
	 */
	public String getReportSchemaName() {
		return getDbNameForInstance(getSchemaName(), DATABASE_REPORT);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStatsSchemaName() {
		return getStatsNameForInstance(getSchemaName());
	}

	/**
	 * Utility method to create the schema name for the stats database for the
	 * default schema name of the given <code>platformInstance</code> platform
	 * instance.
	 * 
	 * @param platformInstance
	 * 
	 * @return the name of the schema
	 */
	public static String getStatsNameForInstance(String platformInstance) {
		return getDbNameForInstance(platformInstance, DATABASE_STATS);
	}

	/**
	 * Utility method to create the name of the database by appending the suffix onto the name of the
	 * instance, as long as the suffix has not already been appended
	 * 
	 * @param instance platform instance
	 * @param suffix the suffix to append 
	 * @return the name of the database
	 */
	private static String getDbNameForInstance(String instance, String suffix) {
		// Appends the suffix at most once. For example, "inst" with "_stats" gives "inst_stats",
		// and "inst_stats" stays as it is.
		if (instance.endsWith(suffix)) {
			return instance;
		} else {
			return instance.concat(suffix);
		}
	}

	/**
	 * Utility method to create the name of the administration database.
	 * 
	 * @param identifier identifier used to create the value, this might help to
	 *    uniquely identify this physical database on the database server. Could
	 *    be null or empty
	 * 
	 * @return the name of the administration database
	 */
	public static String getAdminInstanceName(String identifier) {
		return getDatabaseNameInternal(identifier, DATABASE_ADMIN, "bbadmin");
	}

	/**
	 * Utility method to create the name of the default instance database
	 * 
	 * @param identifier identifier used to create the value, this might help to
	 *    uniquely identify this physical database on the database server. Could
	 *    be null or empty
	 * 
	 * @return the name of the default instance database
	 */
	public static String getDefaultInstanceName(String identifier) {
		return getDatabaseNameInternal(identifier, DATABASE_INSTANCE, "bb_bb60");
	}

	/**
	 * Utility method to create the name of the report database
	 * 
	 * @param identifier identifier used to create the value, this might help to
	 *    uniquely identify this physical database on the database server. Could
	 *    be null or empty
	 * 
	 * @return the name of the report database
	 */
	public static String getReportInstanceName(String identifier) {
		return getDatabaseNameInternal(identifier, DATABASE_REPORT, "bb_bb60_report");
	}

	/**
	 * Utility method to create the name of the stats database
	 * 
	 * @param identifier identifier used to create the value, this might help to
	 *    uniquely identify this physical database on the database server. Could
	 *    be null or empty
	 * 
	 * @return the name of the stats database
	 */
	public static String getDatabaseStatsName(String identifier) {
		return getDatabaseNameInternal(identifier, DATABASE_STATS, "bb_bb60_stats");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized Connection getConnection() throws SQLException {
		// Caches whatever getConnection(false) returns, pooled or direct. Later calls reuse it
		// until close() clears it.
		_connection = getConnection(false);
		return _connection;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param forceNew true to force a new connection, false otherwise
	 * @see blackboard.db.schema.impl.AbstractDbSchema#getConnection()
	 */
	@Override
	public synchronized Connection getConnection(boolean forceNew) throws SQLException {
		// If we are not getting a forced new connection and there is an existing
		// connection, then we'll just return it
		if (!forceNew && null != _connection) {
			return _connection;
		}
		// The pooled path is tried only once the ContextManager service is up. The manager is
		// looked up lazily and kept once found. A null BbDatabase lookup is retried on the next
		// call.
		try {
			// If the context manager is available (can be null because not there yet)
			if (BbServiceManager.isServiceInitialized(ContextManager.class.getName())) {
				if (null == _connectionManager) {
					BbDatabase db = BbDatabase.getInstance(_dbKey);
					if (null != db) {
						_connectionManager = db.getConnectionManager();
					}
				}
				// May not be available yet in some cases
				if (null != _connectionManager) {
					return _connectionManager.getConnection();
				}
			}
		} catch (ConnectionNotAvailableException cnae) {
			// No pooled connection available; fall through to the data source
		}

		// If everything else failed, try the data source
		Connection con = _dataSource.getConnection();
		con.setAutoCommit(true);
		return con;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void closeConnection(Connection con) {
		// The choice depends only on whether _connectionManager is set at call time, not on where
		// con came from.
		if (null == con) {
			return;
		}

		// Return to the manager
		if (null != _connectionManager) {
			_connectionManager.releaseConnection(con);
		}
		// No manager, close it
		else {
			try {
				con.close();
			} catch (SQLException sqle) {
				// Close failures surface as an unchecked RuntimeException wrapping the
				// SQLException.
				throw new RuntimeException(sqle);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws SQLException {
		// _connection is cleared even if releasing throws, so the next getConnection() obtains a
		// new one.
		try {
			closeConnection(_connection);
		} finally {
			_connection = null;
		}
	}

	/**
	 * Utility method to get the name of the database associated with the given
	 * <code>identifier</code> identifier. If the identifier is
	 * <code>null</code> or empty then the value of the
	 * <code>defaultName</code> will be returned. If the identifier has an
	 * @-delimited value, then the value of the <code>defaultName</code> will be
	 * returned. Otherwise, the value of the identifier with a suffix of
	 * <code>suffix</code> will be returned.
	 * 
	 * @param identifier identifer
	 * @param suffix suffix value
	 * @param defaultName default value
	 * 
	 * @return the name of the physical schema for the given <code>identifier</code>
	 */
	private static String getDatabaseNameInternal(String identifier, String suffix, String defaultName) {
		// A null or empty identifier, or one equal to the literal @bbconfig.database.identifier@
		// token, yields defaultName. Otherwise the suffix is always appended, even if already
		// present. For example, "inst" with "_admin" gives "inst_admin".
		if (StringUtil.isEmpty(identifier) || identifier.equals("@bbconfig.database.identifier@")) {
			return defaultName;
		}
		return identifier.concat(suffix);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see blackboard.db.schema.impl.AbstractDbSchema#getTableDefinitionByName(java.lang.String,
	 *      boolean)
	 */
	public TableDefinition getTableDefinitionByName(String tableName) throws SQLException {
		return getTableDefinitionByName(tableName, false);
	}

	/**
	 * Returns true if logging, false otherwise.
	 */
	private boolean isLogged() {
		// SQL is logged only when the configured verbosity implies INFORMATION.
		return _log.getVerbosityLevel().implies(LogService.Verbosity.INFORMATION);
	}

	/**
	 * Will log the given <code>sql</code> statement if logging is used.
	 * 
	 * @param sql the sql statement
	 */
	private void logSql(String sql) {
		if (isLogged()) {
			_log.logInfo(sql);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see blackboard.db.schema.impl.AbstractDbSchema#executeSQL(java.lang.String, boolean)
	 */
	public boolean executeSQL(String sql) throws SQLException {
		return executeSQL(sql, false);
	}

	/**
	 * Executes the given <code>sql</code> statement, logging it unless
	 * <code>noLog</code> is set.
	 * 
	 * @see blackboard.db.schema.impl.AbstractDbSchema#executeSQL(java.lang.String)
	 */
	public boolean executeSQL(String sql, boolean noLog) throws SQLException {
		// noLog suppresses only this pre-execution log. A failure is still logged with its SQL
		// text.
		if (!noLog) {
			logSql(sql);
		}

		Statement stmt = null;
		ResultSet rst = null;
		try {
			// Create the statement and turn off sql escape processing
			stmt = getConnection().createStatement();
			// With escape processing off, JDBC escape syntax such as {...} reaches the database
			// verbatim.
			stmt.setEscapeProcessing(false);

			if (stmt.execute(sql)) {
				rst = stmt.getResultSet();
			}
			// True only when the statement produced a result set with at least one row. Updates
			// and DDL return false.
			return null != rst && rst.next();
		} catch (SQLException sqle) {
			_log.logError(sql, sqle);
			// The wrapper carries the SQL text in its message and chains the driver exception
			// through setNextException, not as its cause.
			SQLException wrapper = new SQLException("Failed while executing: " + sql + "\n" + sqle.getMessage());
			wrapper.setNextException(sqle);
			throw wrapper;
		} finally {
			DbUtil.close(rst);
			DbUtil.close(stmt);
		}
	}

	/**
	 * Adds the given <code>pkConst</code> primary key constraint to the
	 * database.
	 * 
	 * @param pkConst primary key constraint
	 * 
	 * @throws SQLException
	 */
	protected void addPrimaryKeyConstraint(PrimaryKeyConstraint pkConst) throws SQLException {
		// Nothing is executed on database types the constraint is not available for.
		if (!pkConst.isAvailable(getDatabaseType())) {
			return;
		}

		StringBuilder sql = new StringBuilder();

		sql.append("alter table ");
		sql.append(pkConst.getTableName());
		sql.append(" add ");
		// A generated name leaves out the constraint clause so the database names the constraint.
		if (!pkConst.isNameGenerated()) {
			sql.append(" constraint ");
			sql.append(pkConst.getConstraintName());
		}
		sql.append(" primary key (");
		// Add all the columns to create the primary key
		for (Iterator<ColumnReference> itr = pkConst.getColumnReferences().iterator(); itr.hasNext();) {
			ColumnReference colRef = itr.next();
			sql.append(colRef.getName());
			if (itr.hasNext()) {
				sql.append(",");
			}
		}
		sql.append(")");
		executeSQL(sql.toString());

		/*
		 * After the primary key is created, the associated index is rebuilt as
		 * a reverse index in a separate step. This is only done when the
		 * constraint name was given explicitly.
		 */
		if (!pkConst.isNameGenerated()) {
			if (pkConst.getUseReverseIndex()) {
				rebuildIndex(pkConst.getConstraintName(), pkConst.getUseReverseIndex());
			}
		}
	}

	/**
	 * Checks to make sure the foreign key constraint is ok for database loading.
	 * 
	 * @param fkConst the foreign key constraint
	 */
	private void updateNullableForeignKeys(ForeignKeyConstraint fkConst, ColumnReference colRef,
			ColumnReference fkColRef) throws SQLException {
		// database will verify the existing data on this FK when constraint is added
		if (fkConst.isNoValidate()) {
			return;
		}
		StringBuilder sql = new StringBuilder();
		// if the FKC is for the cascade then we should just delete the rows
		switch (fkConst.getOnDelete()) {
		// record may be left around so just null out the key fields on the delete operation.
		case SetNull:
			// Example: for table t, column c, referenced table p and key k this builds "UPDATE t
			// SET c = NULL WHERE c IS NOT NULL AND NOT EXISTS ( SELECT 1 FROM p WHERE p.k = t.c)".
			sql.append("UPDATE ").append(fkConst.getTableName()).append(" SET ").append(colRef.getName())
					.append(" = NULL ");
			sql.append("WHERE ").append(colRef.getName()).append(" IS NOT NULL ")
					.append("AND NOT EXISTS ( SELECT 1 FROM ").append(fkConst.getReferencedTableName()).append(" WHERE ");
			sql.append(fkConst.getReferencedTableName() + "." + fkColRef.getName()).append(" = ").append(fkConst.getTableName() + "." + colRef.getName());
			sql.append(")");
			executeSQL(sql.toString());
			break;
		// nothing valid can be there without a parent so just delete it
		case Cascade:
			sql.append("DELETE FROM ").append(fkConst.getTableName()).append(" WHERE ");
			sql.append(colRef.getName()).append(" IS NOT NULL ").append("AND NOT EXISTS ( SELECT 1 FROM ")
					.append(fkConst.getReferencedTableName()).append(" WHERE ")
					.append(fkConst.getReferencedTableName() + "." + fkColRef.getName()).append(" = ")
					.append(fkConst.getTableName() + "." + colRef.getName());
			sql.append(")");
			_log.logInfo("TODO: Execute this: " + sql);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks to make sure the foreign key constraint is ok for database loading.
	 * 
	 * @param fkConst the foreign key constraint
	 */
	private void prepareForeignKey(ForeignKeyConstraint fkConst) throws SQLException {
		// When the referenced table is not found, preparation is skipped but the constraint is
		// still added.
		TableDefinition currentTableDef = getTableDefinitionByName(fkConst.getReferencedTableName());

		// the referenced table may be missing
		if (currentTableDef == null) {
			return;
		}

		List<ColumnReference> colRefs = fkConst.getColumnReferences();
		/*
		 * Only single column FK constraints are handled here, so we'll just grab
		 * the first element of the columns
		 */
		updateNullableForeignKeys(fkConst, colRefs.get(0), (ColumnReference) currentTableDef.getPrimaryKeyConstraint()
				.getColumnReferences().get(0));
	}

	/**
	 * Adds the given <code>fkConst</code> foreign key constraint to the database.
	 * 
	 * @param fkConst foreign key constraint
	 * 
	 * @throws SQLException
	 */
	protected void addForeignKeyConstraint(ForeignKeyConstraint fkConst) throws SQLException {
		// Runs before the alter table so that rows whose keys have no parent are cleared before
		// the database validates the new constraint.
		prepareForeignKey(fkConst);

		StringBuilder sql = new StringBuilder();

		sql.append("alter table ");
		sql.append(fkConst.getTableName());
		// Platform SQL goes between the table name and "add".
		sql.append(" ").append(getPostAlterTableSQL(fkConst));
		sql.append(" add ");
		if (!fkConst.isNameGenerated()) {
			sql.append(" constraint ");
			sql.append(fkConst.getConstraintName());
		}
		sql.append(" foreign key (");
		for (Iterator<ColumnReference> itr = fkConst.getColumnReferences().iterator(); itr.hasNext();) {
			ColumnReference colRef = itr.next();
			sql.append(colRef.getName());
			if (itr.hasNext()) {
				sql.append(",");
			}
		}
		sql.append(" )");
		sql.append(" references ");
		sql.append(fkConst.getReferencedTableName());
		// The referenced column list is written only when given. Without it, standard SQL
		// references the primary key of the referenced table.
		if (!fkConst.getFKColumnReferences().isEmpty()) {
			sql.append(" (");
			for (Iterator<ForeignKeyColumnReference> fkIter = fkConst.getFKColumnReferences().iterator(); fkIter
					.hasNext();) {
				ForeignKeyColumnReference fkcr = fkIter.next();
				sql.append(fkcr.getName());
				if (fkIter.hasNext()) {
					sql.append(",");
				}
			}
			sql.append(")");
		}
		switch (fkConst.getOnDelete()) {
		case SetNull:
			// For SetNull, SQL from getNullTriggerSql is appended in place of an on delete clause.
			sql.append(getNullTriggerSql(fkConst));
			break;
		case Cascade:
			sql.append(" on delete cascade");
			break;
		default:
			break;
		}

		sql.append(" ").append(getPostOnDeleteSQL(fkConst));
		executeSQL(sql.toString());
		// Runs only after the alter table succeeded, since executeSQL throws on failure.
		if (fkConst.getOnDelete() == ForeignKeyConstraint.OnDelete.SetNull) {
			performCreateSetNullTriggerPostSQL(fkConst);
		}
	}
	
	/**
	 * Platform-specific SQL appended after the on delete clause of a foreign key.
	 * 
	 * @param fkConst foreign key constraint
	 * @return SQL fragment
	 */
	protected abstract String getPostOnDeleteSQL(ForeignKeyConstraint fkConst);
	
	/**
	 * Platform-specific SQL appended after the table name of an alter table for a foreign key.
	 * 
	 * @param fkConst foreign key constraint
	 * @return SQL fragment
	 */
	protected abstract String getPostAlterTableSQL(ForeignKeyConstraint fkConst);

	/**
	 * Adds the given <code>uqConst</code> unique constraint to the database.
	 * 
	 * @param uqConst unique constraint
	 * 
	 * @throws SQLException
	 */
	protected void addUniqueConstraint(UniqueConstraint uqConst) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("alter table ");
		sql.append(uqConst.getTableName());
		sql.append(" add ");
		if (!uqConst.isNameGenerated()) {
			sql.append(" constraint ");
			sql.append(uqConst.getConstraintName());
		}
		sql.append(" unique (");
		// Add all the columns to create the unique constraint
		for (Iterator<ColumnReference> itr = uqConst.getColumnReferences().iterator(); itr.hasNext();) {
			ColumnReference colRef = itr.next();
			sql.append(colRef.getName());
			if (itr.hasNext()) {
				sql.append(",");
			}
		}
		sql.append(")");

		executeSQL(sql.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void executeUpdate(String sql, List<String> paramValues) throws SQLException {
		PreparedStatement stmt = null;

		try {
			stmt = getConnection().prepareStatement(sql);

			// Add each parameter, note parameters are 1-based in prepared
			// statements
			for (int i = 1; i <= paramValues.size(); i++) {
				String paramValue = paramValues.get(i - 1);
				if (paramValue.equals("")) {
					stmt.setNull(i, Types.VARCHAR);
				} else {
					stmt.setString(i, paramValue);
				}
			}

			// Execute!
			stmt.executeUpdate();
		} catch (SQLException sqle) {
			System.out.println(sql);
			throw sqle;
		} finally {
			DbUtil.close(stmt);
		}
	}

	/**
	 * A convenience method to execute a query that is expected to return one row and one column.
	 * 
	 * @see blackboard.db.schema.DbSchema#executeSingleValueQuery(java.lang.String, java.util.List)
	 */
	@Override
	public String executeSingleValueQuery(String sql, List<String> paramValues) throws SQLException {
		// First column of the first row, or null when there are no rows. Any later rows are still
		// read.
		List<String> values = executeSingleValuesQuery(sql, paramValues);
		if (values.isEmpty()) {
			return null;
		}
		return values.get(0);
	}

	@Override
	public List<String> executeSingleValuesQuery(String sql, List<String> paramValues) throws SQLException {
		List<String> result = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rst = null;

		try {
			stmt = getConnection().prepareStatement(sql);

			// Add each parameter, note parameters are 1-based in prepared
			// statements
			for (int i = 1; i <= paramValues.size(); i++) {
				String paramValue = paramValues.get(i - 1);
				if (paramValue.equals("")) {
					stmt.setNull(i, Types.NULL);
				} else {
					stmt.setString(i, paramValue);
				}
			}

			// Execute and collect the first column of each row
			rst = stmt.executeQuery();

			while (rst.next()) {
				result.add(rst.getString(1));
			}

		} finally {
			DbUtil.close(rst);
			DbUtil.close(stmt);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, String> executeMultipleValueQuery(String sql, List<String> paramValues, List<String> colNames)
			throws SQLException {
		// Stays null, not an empty map, when the query returns no rows.
		Map<String, String> result = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;

		try {
			stmt = getConnection().prepareStatement(sql);

			// Add each parameter, note parameters are 1-based in prepared
			// statements
			for (int i = 1; i <= paramValues.size(); i++) {
				String paramValue = paramValues.get(i - 1);
				if (paramValue.equals("")) {
					stmt.setNull(i, Types.NULL);
				} else {
					stmt.setString(i, paramValue);
				}
			}

			// Execute
			rst = stmt.executeQuery();

			// Only the first row is used
			if (rst.next()) {
				result = new HashMap<String, String>();
				// Names map to columns by position: the i-th name gets column i+1. Result columns
				// beyond colNames are ignored.
				for (int i = 0; i < colNames.size(); i++) {
					String columnVal = rst.getString(i + 1);
					result.put(colNames.get(i), columnVal);
				}
			}
		} finally {
			DbUtil.close(rst);
			DbUtil.close(stmt);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see blackboard.db.schema.impl.AbstractDbSchema#executeStoredProcedure(java.sql.Connection, java.lang.String,
	 *      java.util.List, java.util.List, java.util.List)
	 */
	public List<String> executeStoredProcedure(String procName, List<String> inParamNames, List<String> inParamValues,
			List<String> outParamNames) throws SQLException {
		return executeStoredProcedure(getConnection(), procName, inParamNames, inParamValues, outParamNames);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see blackboard.db.schema.impl.AbstractDbSchema#executeStoredProcedure(java.lang.String, java.util.List,
	 *      java.util.List, java.util.List)
	 */
	public List<String> executeStoredProcedure(Connection con, String procName, List<String> inParamNames,
			List<String> inParamValues, List<String> outParamNames) throws SQLException {
		// Validate that the names and values of the input parameters match
		if (inParamNames.size() != inParamValues.size()) {
			throw new RuntimeException("The number of input parameter names must match"
					+ " number of input parameter values.");
		}

		List<String> outValues = new ArrayList<String>();
		CallableStatement stmt = null;

		//Get the prepared statement
		String sql = generateStoredProcedureSQL(procName, inParamNames, outParamNames);
		try {
			stmt = con.prepareCall(sql);

			// Set the input parameters
			for (int i = 1; i <= inParamNames.size(); i++) {
				String paramValue = inParamValues.get(i - 1);
				// Unlike executeUpdate, a null value is accepted here and binds NULL, just like an
				// empty string.
				if (paramValue == null || paramValue.equals("")) {
					stmt.setNull(i, Types.VARCHAR);
				} else {
					stmt.setString(i, paramValue);
				}
			}

			// Register the output parameters
			for (int i = 1; i <= outParamNames.size(); i++) {
				// Out parameters follow the in parameters. With 2 in and 1 out, the out parameter
				// is index 3.
				stmt.registerOutParameter(inParamNames.size() + i, Types.VARCHAR);
			}

			// Execute it
			stmt.execute();

			// Get all the output parameter values
			for (int i = 1; i <= outParamNames.size(); i++) {
				String p = stmt.getString(inParamNames.size() + i);
				outValues.add(p);
			}
		} finally {
			// Only the statement is closed, because the connection belongs to the caller.
			DbUtil.close(stmt);
		}

		return outValues;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see blackboard.db.schema.impl.AbstractDbSchema#dropConstraint(java.lang.String,
	 *      java.lang.String)
	 */
	public void dropConstraint(Constraint constraint) throws SQLException {
		// If there is a special script trigger for a null key update, remove it
		// before we remove the constraint
		dropSetNullTrigger(constraint);
		dropConstraint(constraint.getTableName(), constraint.getConstraintName());
	}

	/**
	 * Executes the SQL necessary to remove the given <code>constraintName</code> constraint from
	 * the given <code>tableName</code> table.
	 * 
	 * @param tableName name of the table
	 * @param constraintName name of the constraint
	 * @throws SQLException
	 */
	protected void dropConstraint(String tableName, String constraintName) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("alter table ");
		sql.append(tableName);
		sql.append(" drop constraint ");
		sql.append(constraintName);
		executeSQL(sql.toString());
	}

	/**
	 * Adds the check value <code>checkValueConstraint</code> constraint to the database.
	 * 
	 * @param checkValueConstraint check value constraint
	 */
	protected void addCheckValueConstraint(CheckValueConstraint checkValueConstraint) throws SQLException {

		StringBuilder sql = new StringBuilder();
		sql.append("alter table ");
		sql.append(checkValueConstraint.getTableName());
		// Platform SQL goes between the table name and "add", and again after the check clause.
		sql.append(getNoCheckSQL());
		sql.append(" add ");
		if (!checkValueConstraint.isNameGenerated()) {
			sql.append("constraint ");
			sql.append(checkValueConstraint.getConstraintName());
		}
		//Start the check clause
		sql.append(" check (");
		//Add the column name
		ColumnReference columnRef = checkValueConstraint.getColumnReference();
		sql.append(columnRef.getName());
		sql.append(" in (");
		// Each accepted value is wrapped in single quotes as given. For example, A and B on column
		// col give "check (col in ('A','B' ) )".
		for (Iterator<CheckValueConstraint.AcceptedValue> itr = checkValueConstraint.getAcceptedValues().iterator(); itr.hasNext();) {
			sql.append("'");
			sql.append(itr.next().getValue());
			sql.append("'");
			if (itr.hasNext()) {
				sql.append(",");
			}
		}
		sql.append(" )");
		//Finish the check clause
		sql.append(" )");
		sql.append(getNoValidateSQL());

		executeSQL(sql.toString());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see blackboard.db.schema.impl.AbstractDbSchema#addConstraint(blackboard.db.schema.Constraint,
	 *      boolean)
	 */
	@Override
	public void addConstraint(Constraint constraint) throws SQLException {
		addConstraint(constraint, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConstraint(Constraint constraint, boolean removeFirst) throws SQLException {
		//If we are supposed to remove the constraint first, do it
		if (removeFirst) {
			// With removeFirst, the drop runs before the type check, so an unsupported type is
			// dropped and then rejected.
			dropConstraint(constraint);
		}
		//Create the constraint based on its type
		if (constraint instanceof ForeignKeyConstraint) {
			addForeignKeyConstraint((ForeignKeyConstraint) constraint);
		} else if (constraint instanceof PrimaryKeyConstraint) {
			addPrimaryKeyConstraint((PrimaryKeyConstraint) constraint);
		} else if (constraint instanceof UniqueConstraint) {
			addUniqueConstraint((UniqueConstraint) constraint);
		} else if (constraint instanceof CheckValueConstraint) {
			addCheckValueConstraint((CheckValueConstraint) constraint);
		} else {
			throw new IllegalArgumentException("Constraint " + constraint + " is not a supported constraint type.");
		}
	}

	/**
	 * Retrieves the base object <code>abstractElement</code> comment and scrubs it for single-quotes.
	 * 
	 * @param abstractElement abstractElement
	 * @return the string without any single quotes
	 */
	protected String getSafeComment(AbstractSchemaElement abstractElement) {
		// Single quotes become backticks, so "it's" gives "it`s". A null comment gives an empty
		// string.
		String comment = abstractElement.getComment();
		if (null != comment) {
			//In the end, we are building SQLs so need to scrub the comment
			return comment.replace('\'', '`');
		}
		return "";
	}

	/**
	 * Must be overridden to return the table comment.
	 * 
	 * @param tableName name of database table
	 * 
	 * @return table comment
	 */
	public abstract String loadTableComment(String tableName) throws SQLException;

	/**
	 * Must be overridden to return the column comment.
	 * 
	 * @param tableName name of database table
	 * 
	 * @return map of column name to comment
	 */
	public abstract Map<String, String> loadColumnComments(String tableName);

	/**
	 * Utility method for loading a table comment given matching platform-specific SQL.
	 * 
	 * @param tableName tableName
	 * @param platformSql platformSql to retrieve table comment
	 * 
	 * @return table comment
	 */
	protected String loadTableComment(String tableName, String platformSql) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {
			stmt = getConnection().prepareStatement(platformSql);
			// The table name is bound lower-cased. Returns null when no row matches.
			stmt.setString(1, tableName.toLowerCase());
			rst = stmt.executeQuery();
			String tableComment = null;
			if (rst.next()) {
				tableComment = rst.getString(1);
			}
			return tableComment;
		} finally {
			DbUtil.close(rst);
			DbUtil.close(stmt);
		}
	}

	/**
	 * Utility method for loading column comments given matching platform-specific SQL.
	 * 
	 * @param tableName tableName
	 * @param platformSql platformSql to retrieve column comments
	 * 
	 * @return map of column name to comment
	 */
	protected Map<String, String> loadColumnComments(String tableName, String platformSql) {
		Map<String, String> result = new HashMap<String, String>();
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {
			stmt = getConnection().prepareStatement(platformSql);
			stmt.setString(1, tableName.toLowerCase());
			rst = stmt.executeQuery();
			while (rst.next()) {
				// Keys are lower-cased column names. On an SQLException the error is logged and
				// the rows read so far are returned.
				String columnName = rst.getString(1).toLowerCase();
				String comment = rst.getString(2);
				result.put(columnName, comment);
			}
		} catch (SQLException sqle) {
			_log.logError("Unable to load database column comments for table " + tableName, sqle);
		} finally {
			DbUtil.close(rst);
			DbUtil.close(stmt);
		}
		return result;
	}

}
